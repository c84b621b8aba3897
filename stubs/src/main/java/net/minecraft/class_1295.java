// Stand-in for Minecraft's AreaEffectCloudEntity (class_1295): a flat cloud that waits, lasts its duration and vanishes.
package net.minecraft;

public class class_1295 extends class_1297 {
    private float radius = 3.0f;
    private int waitTime = 20;
    private int duration = 600;
    private class_1309 owner;
    // null: the game's default entity-effect particles
    private class_2394 particleType;

    public class_1295(class_1299<? extends class_1295> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
    }

    public class_1295(class_1937 world, double x, double y, double z) {
        this(class_1299.hostAreaEffectCloud, world);
        method_23327(x, y, z);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        nbt.method_10583("Radius").ifPresent(r -> this.radius = r);
        nbt.method_10550("WaitTime").ifPresent(w -> this.waitTime = w);
        nbt.method_10550("Duration").ifPresent(d -> this.duration = d);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Radius", radius);
        nbt.method_10569("WaitTime", waitTime);
        nbt.method_10569("Duration", duration);
    }

    // setRadius / setWaitTime / setDuration / setOwner / setParticleType
    public void method_5603(float radius) {
        this.radius = radius;
    }

    public void method_5595(int waitTime) {
        this.waitTime = waitTime;
    }

    public void method_5604(int duration) {
        this.duration = duration;
    }

    public void method_5607(class_1309 owner) {
        this.owner = owner;
    }

    public void method_5608(class_2394 particleType) {
        this.particleType = particleType;
    }

    // as wide as its radius, half a block high
    @Override
    protected class_4048 hostDimensions() {
        return class_4048.method_18385(radius * 2.0f, 0.5f);
    }

    // tick: gone once it has waited and lasted its duration
    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236 && duration != -1 && field_6012 - waitTime >= duration) method_31472();
    }
}
