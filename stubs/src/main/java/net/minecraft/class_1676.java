// Stand-in for Minecraft's ProjectileEntity (class_1676): an owned projectile; it does not move by itself.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;
    private UUID ownerUuid;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // The owner is read as a UUID string here, while the game stores the UUID as an int array.
        nbt.method_10558("Owner").ifPresent(o -> this.ownerUuid = UUID.fromString(o));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        if (ownerUuid != null) nbt.method_10582("Owner", ownerUuid.toString());
    }

    // setOwner
    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner != null ? owner.method_5667() : null;
    }

    // getOwner: the owner while it is in the world
    public class_1297 method_24921() {
        if (owner != null && !owner.method_31481()) return owner;
        return ownerUuid != null ? method_37908().method_66347(ownerUuid) : null;
    }

    // setVelocity(x, y, z, power, uncertainty): the direction, spread a little at random, times the power
    public void method_7485(double x, double y, double z, float power, float uncertainty) {
        double spread = 0.0172275 * uncertainty;
        class_243 v = new class_243(x, y, z).method_1029()
                .method_1031(hostTriangular(spread), hostTriangular(spread), hostTriangular(spread))
                .method_1021(power);
        method_18799(v);
        field_6007 = true;
        double horizontal = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        method_36456((float) (Math.atan2(v.field_1352, v.field_1350) * 57.2957763671875));
        method_36457((float) (Math.atan2(v.field_1351, horizontal) * 57.2957763671875));
    }

    private double hostTriangular(double deviation) {
        return deviation * (field_5974.method_43058() - field_5974.method_43058());
    }

    // setVelocity(shooter, pitch, yaw, roll, speed, divergence): along the shooter's look, plus the shooter's motion
    public void method_24919(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(yaw);
        double x = -Math.sin(w) * Math.cos(p);
        double y = -Math.sin(Math.toRadians(pitch + roll));
        double z = Math.cos(w) * Math.cos(p);
        method_7485(x, y, z, speed, divergence);
        class_243 m = shooter.method_18798();
        method_18799(method_18798().method_1031(m.field_1352, shooter.method_24828() ? 0.0 : m.field_1351, m.field_1350));
    }

    // onCollision: dispatches to onEntityHit / onBlockHit
    protected void method_7488(class_239 hit) {
        class_239.class_240 type = hit.method_17783();
        if (type == class_239.class_240.field_1331) {
            method_7454((class_3966) hit);
        } else if (type == class_239.class_240.field_1332) {
            method_24920((class_3965) hit);
        }
    }

    // onEntityHit
    protected void method_7454(class_3966 hit) {
    }

    // onBlockHit
    protected void method_24920(class_3965 hit) {
    }

    // canHit: living, not a spectator, not the owner
    protected boolean hostCanHit(class_1297 entity) {
        // The owner can never be hit here, while the game allows it once the projectile has left
        // the owner.
        return entity.hostCanBeHitByProjectile() && !entity.method_7325() && entity != method_24921();
    }

    // The game's ProjectileEntity does not move by itself: each kind of projectile moves in its own tick.
    @Override
    protected void hostTravel() {
    }
}
