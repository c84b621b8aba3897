// Stand-in for Minecraft's ItemEntity (class_1542): a dropped stack that falls, waits its pickup delay and is picked up.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private UUID owner;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    // Dropped at (x, y, z) with the game's small random push.
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.hostItem, world);
        method_23327(x, y, z);
        method_36456(field_5974.method_43057() * 360.0f);
        method_18800(world.field_9229.method_43058() * 0.2 - 0.1, 0.2, world.field_9229.method_43058() * 0.2 - 0.1);
        this.stack = stack;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        nbt.method_10550("PickupDelay").ifPresent(d -> this.pickupDelay = d);
        nbt.method_10558("Owner").ifPresent(o -> this.owner = UUID.fromString(o));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("PickupDelay", pickupDelay);
        if (owner != null) nbt.method_10582("Owner", owner.toString());
    }

    // getStack
    public class_1799 method_6983() {
        return stack;
    }

    // setPickupDelay
    public void method_6982(int ticks) {
        this.pickupDelay = ticks;
    }

    // setOwner: only that player may pick it up
    public void method_48349(UUID owner) {
        this.owner = owner;
    }

    @Override
    protected double hostGravity() {
        return 0.04;
    }

    // tick: falls, counts the pickup delay down, despawns after 6000 ticks
    @Override
    public void method_5773() {
        if (stack.method_7960()) {
            method_31472();
            return;
        }
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!method_37908().field_9236 && field_6012 >= 6000) method_31472();
    }

    // onPlayerCollision: goes into the player's inventory once the delay is over (and the owner, if any, matches)
    void hostOnPlayerCollision(class_1657 player) {
        if (method_37908().field_9236) return;
        if (pickupDelay == 0 && (owner == null || owner.equals(player.method_5667()))
                && player.method_31548().method_7394(stack) && stack.method_7960()) {
            method_31472();
        }
    }
}
