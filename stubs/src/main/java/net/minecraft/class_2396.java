// Stand-in for Minecraft's ParticleType (class_2396): a registered kind of particle.
package net.minecraft;

public class class_2396<T extends class_2394> {
    private final String id;

    public class_2396(String id) {
        this.id = id;
    }

    public String hostId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
