// Stand-in for Minecraft's ParticleManager (class_702): client particles, summed per tick for the [client particles] line.
package net.minecraft;

public class class_702 {
    private class_638 world;

    void hostSetWorld(class_638 world) {
        this.world = world;
    }

    // addParticle(effect, x, y, z, vx, vy, vz)
    public void method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        if (world != null) world.hostParticle(effect.hostId(), 1);
    }
}
