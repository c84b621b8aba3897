// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): moves and reports the first entity or block hit;
// arrow damage ceil(speed x damage) on entities; sticks in blocks.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    // pickupType
    public class_1666 field_7572 = class_1666.field_7592;
    private double damage = 2.0;
    private boolean critical;
    private class_2338 stuckIn;
    private int inGroundTime;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        nbt.method_10583("damage").ifPresent(d -> this.damage = d);
        nbt.method_10550("crit").ifPresent(c -> this.critical = c != 0);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Damage is saved as a float here, but the game stores it as a double.
        nbt.method_10548("damage", (float) damage);
        nbt.method_10569("crit", critical ? 1 : 0);
    }

    // setDamage / setCritical
    public void method_7438(double damage) {
        this.damage = damage;
    }

    public void method_7439(boolean critical) {
        this.critical = critical;
    }

    // asItemStack: what a player would pick up (the stand-in has no arrow item)
    protected class_1799 method_7445() {
        return class_1799.field_8037;
    }

    // onEntityHit: ceil(speed x damage) (a critical arrow adds a random bonus) as arrow damage from the owner;
    // removed when it hurts, bounces back when it does not.
    @Override
    protected void method_7454(class_3966 hit) {
        super.method_7454(hit);
        if (!(method_37908() instanceof class_3218 world)) return;
        class_1297 target = hit.method_17782();
        double speed = method_18798().method_1033();
        int amount = (int) Math.ceil(Math.max(0.0, Math.min(speed * damage, 2.147483647E9)));
        if (critical) {
            amount = (int) Math.min(field_5974.method_43048(amount / 2 + 2) + (long) amount, Integer.MAX_VALUE);
        }
        class_1297 owner = method_24921();
        class_1282 source = world.method_48963().hostArrow(this, owner != null ? owner : this);
        // Unlike the game, a hit here only deals damage: it sets no fire, applies no knockback and
        // does not pierce.
        if (target.method_64397(world, source, amount)) {
            method_31472();
        } else {
            method_18799(method_18798().method_1021(-0.1));
            method_36456(method_36454() + 180.0f);
            if (method_18798().method_1027() < 1.0E-7) method_31472();
        }
    }

    // onBlockHit: stuck just short of the hit point, no longer moving
    @Override
    protected void method_24920(class_3965 hit) {
        super.method_24920(hit);
        class_243 pos = hit.method_17784();
        class_243 back = method_18798().method_1029().method_1021(0.05);
        method_23327(pos.field_1352 - back.field_1352, pos.field_1351 - back.field_1351, pos.field_1350 - back.field_1350);
        method_18799(class_243.field_1353);
        stuckIn = hit.method_17777();
        inGroundTime = 0;
        critical = false;
    }

    // Before moving: the first block along the step, then the first entity before it; onCollision with what was hit.
    // Then it moves by its velocity, with gravity and drag unless it has no gravity.
    @Override
    protected void hostTravel() {
        if (!field_5960) hostCollide();
        if (method_31481() || hostStopped()) return;
        class_243 v = method_18798();
        method_23327(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
        if (hostNoGravity()) return;
        double drag = hostDrag();
        method_18800(v.field_1352 * drag, (v.field_1351 - hostGravity()) * drag, v.field_1350 * drag);
    }

    private void hostCollide() {
        class_1937 world = method_37908();
        class_243 v = method_18798();
        class_243 from = method_19538();
        class_243 to = from.method_1019(v);
        class_239 hit = null;
        class_3965 block = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347, this));
        if (block.method_17783() != class_239.class_240.field_1333) {
            to = block.method_17784();
            hit = block;
        }
        class_238 b = method_5829();
        class_238 area = new class_238(
                Math.min(b.field_1323, b.field_1323 + v.field_1352) - 1.0,
                Math.min(b.field_1322, b.field_1322 + v.field_1351) - 1.0,
                Math.min(b.field_1321, b.field_1321 + v.field_1350) - 1.0,
                Math.max(b.field_1320, b.field_1320 + v.field_1352) + 1.0,
                Math.max(b.field_1325, b.field_1325 + v.field_1351) + 1.0,
                Math.max(b.field_1324, b.field_1324 + v.field_1350) + 1.0);
        class_3966 entity = class_1675.method_18077(world, this, from, to, area, this::hostCanHit);
        if (entity != null) hit = entity;
        if (hit != null) {
            method_7488(hit);
            field_6007 = true;
        }
    }

    // In the ground (no longer moving): stays until its block is gone, or for 1200 ticks.
    protected boolean hostStopped() {
        if (stuckIn == null) return false;
        class_1937 world = method_37908();
        if (world.method_8320(stuckIn).method_26220(world, stuckIn).method_1110()) {
            stuckIn = null;
            return false;
        }
        if (++inGroundTime >= 1200) method_31472();
        return true;
    }

    @Override
    protected double hostGravity() {
        return 0.05;
    }

    @Override
    protected double hostDrag() {
        // This is always 0.99 here, while the game slows arrows in water with a drag of 0.6.
        return 0.99;
    }

    // PersistentProjectileEntity.PickupPermission
    public enum class_1666 {
        field_7592 // DISALLOWED
    }
}
