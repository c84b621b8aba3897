// Stand-in for Minecraft's ParticleEffect (class_2394): a particle to show, identified by its type's id.
package net.minecraft;

public interface class_2394 {
    // getType
    class_2396<?> method_10295();

    default String hostId() {
        return method_10295().hostId();
    }
}
