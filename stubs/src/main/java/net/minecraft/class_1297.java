// Stand-in for Minecraft's Entity (class_1297): position, velocity, look, tags, flags and plain physics; no AI.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.loader.Launcher;

public abstract class class_1297 {
    private static long entityCounter;

    private final class_1299<?> type;
    private final class_1937 world;
    // random
    protected final class_5819 field_5974;
    private UUID uuid;
    private final class_2945 dataTracker;
    // set by ServerWorld.spawnEntity; names the entity in printed lines
    public int hostNumber;

    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private float bodyYaw;
    private float headYaw;
    private boolean onGround;
    // noClip
    public boolean field_5960;
    // velocityDirty
    public boolean field_6007;
    // age
    public int field_6012;
    // fallDistance
    public double field_6017;

    private final Set<String> commandTags = new LinkedHashSet<>();
    private boolean invisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean glowing;
    private boolean sneaking;
    private boolean sprinting;
    private int fireTicks;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        // UUID and random follow the order entities are made in, so runs repeat
        long n = ++entityCounter;
        this.uuid = UUID.nameUUIDFromBytes(("entity-" + n).getBytes(StandardCharsets.UTF_8));
        this.field_5974 = class_5819.hostCreate(n);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.dataTracker = builder.hostBuild();
    }

    // A new, not yet spawned, vanilla mob or armor stand by name (zombie, husk, ..., armor_stand); null if unknown.
    public static class_1297 hostCreate(String name, class_1937 world) {
        class_1299<?> type = switch (name) {
            case "zombie" -> class_1299.hostZombie;
            case "husk" -> class_1299.hostHusk;
            case "drowned" -> class_1299.hostDrowned;
            case "zombie_villager" -> class_1299.hostZombieVillager;
            case "skeleton" -> class_1299.hostSkeleton;
            case "stray" -> class_1299.hostStray;
            case "wither_skeleton" -> class_1299.hostWitherSkeleton;
            case "zombified_piglin" -> class_1299.hostZombifiedPiglin;
            case "phantom" -> class_1299.hostPhantom;
            case "wither" -> class_1299.hostWither;
            case "armor_stand" -> class_1299.hostArmorStand;
            default -> null;
        };
        return type != null ? type.hostCreate(world) : null;
    }

    // initDataTracker
    protected abstract void method_5693(class_2945.class_9222 builder);

    // readCustomDataFromNbt
    protected abstract void method_5749(class_2487 nbt);

    // writeCustomDataToNbt
    protected abstract void method_5652(class_2487 nbt);

    // ---- identity ----

    // "<type path>#<number>" (players: their name)
    public String hostLabel() {
        return type.hostName() + "#" + hostNumber;
    }

    // getUuid
    public UUID method_5667() {
        return uuid;
    }

    void hostSetUuid(UUID uuid) {
        this.uuid = uuid;
    }

    // getWorld
    public class_1937 method_37908() {
        return world;
    }

    // getRandom
    public class_5819 method_59922() {
        return field_5974;
    }

    // ---- tick and physics ----

    // tick: age, fire, then plain physics
    public void method_5773() {
        hostBaseTick();
        hostTravel();
    }

    protected void hostBaseTick() {
        field_6012++;
        if (fireTicks > 0) {
            fireTicks = hostFireImmune() ? Math.max(0, fireTicks - 4) : fireTicks - 1;
        }
    }

    // Moves by the velocity; unless noClip, lands on the first solid block below; then gravity and drag
    // (none of either without gravity). noClip entities just move by their velocity.
    protected void hostTravel() {
        class_243 v = velocity;
        if (field_5960) {
            method_23327(x + v.field_1352, y + v.field_1351, z + v.field_1350);
            return;
        }
        double nx = x + v.field_1352;
        double ny = y + v.field_1351;
        double nz = z + v.field_1350;
        double vy = v.field_1351;
        if (v.field_1351 < 0.0) {
            double floor = hostLandingY(y, ny, nx, nz);
            if (!Double.isNaN(floor)) {
                ny = floor;
                vy = 0.0;
                onGround = true;
                field_6017 = 0.0;
            } else {
                onGround = false;
                field_6017 -= v.field_1351;
            }
        } else if (v.field_1351 > 0.0) {
            onGround = false;
        }
        method_23327(nx, ny, nz);
        if (noGravity) {
            velocity = new class_243(v.field_1352, vy, v.field_1350);
            return;
        }
        double drag = hostDrag();
        double horizontal = onGround ? drag * 0.6 : drag;
        velocity = new class_243(v.field_1352 * horizontal, (vy - hostGravity()) * drag, v.field_1350 * horizontal);
    }

    // Top of the first block with a collision shape that the feet cross going from fromY down to toY; NaN if none.
    private double hostLandingY(double fromY, double toY, double atX, double atZ) {
        int bx = class_3532.method_15357(atX);
        int bz = class_3532.method_15357(atZ);
        int bottom = Math.max(class_3532.method_15357(toY), world.method_31607());
        for (int by = class_3532.method_15357(fromY); by >= bottom; by--) {
            class_2338 pos = new class_2338(bx, by, bz);
            class_265 shape = world.method_8320(pos).method_26220(world, pos);
            if (shape.method_1110()) continue;
            double top = by + shape.hostHeight();
            if (top <= fromY + 1.0E-7 && top >= toY) return top;
        }
        return Double.NaN;
    }

    protected double hostGravity() {
        return 0.08;
    }

    protected double hostDrag() {
        return 0.98;
    }

    // isOnGround
    public boolean method_24828() {
        return onGround;
    }

    // ---- position and look ----

    // getX / getY / getZ
    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    // getPos
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    // setPos
    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // setPosition
    public void method_5814(double x, double y, double z) {
        method_23327(x, y, z);
    }

    // requestTeleport
    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
    }

    // getBlockPos
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    // The entity's current dimensions (its type's; players shrink while sneaking, clouds follow their radius).
    protected class_4048 hostDimensions() {
        return type.hostDimensions();
    }

    // getWidth / getHeight
    public float method_17681() {
        return hostDimensions().hostWidth();
    }

    public float method_17682() {
        return hostDimensions().hostHeight();
    }

    // getEyeY
    public double method_23320() {
        return y + hostDimensions().hostEyeHeight();
    }

    // getEyePos
    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    // getBodyY(heightScale)
    public double method_23323(double heightScale) {
        return y + method_17682() * heightScale;
    }

    // getBoundingBox
    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    // squaredDistanceTo(x, y, z)
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // squaredDistanceTo(entity)
    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    // getYaw / getPitch / setYaw / setPitch
    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    // setBodyYaw / setHeadYaw
    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    // getRotationVec: x = -sin(yaw)cos(pitch), y = -sin(pitch), z = cos(yaw)cos(pitch)
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    // ---- velocity ----

    // getVelocity
    public class_243 method_18798() {
        return velocity;
    }

    // setVelocity(vec)
    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    // setVelocity(x, y, z)
    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    // addVelocity
    public void method_5762(double x, double y, double z) {
        this.velocity = velocity.method_1031(x, y, z);
        this.field_6007 = true;
    }

    // ---- command tags ----

    // getCommandTags
    public Set<String> method_5752() {
        return commandTags;
    }

    // addCommandTag: at most 1024 tags
    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    // removeCommandTag
    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    // ---- flags ----

    // setInvisible / setInvulnerable / setNoGravity / setGlowing
    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean hostInvisible() {
        return invisible;
    }

    public boolean hostNoGravity() {
        return noGravity;
    }

    // isSneaking / isSprinting
    public boolean method_5715() {
        return sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    // setSneaking
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void hostSetSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    // isSpectator: the stand-in has no game modes
    public boolean method_7325() {
        return false;
    }

    // setOnFireFor(seconds)
    public void method_5639(float seconds) {
        int ticks = class_3532.method_15375(seconds * 20.0f);
        if (fireTicks < ticks) fireTicks = ticks;
    }

    // extinguish
    public void method_5646() {
        fireTicks = 0;
    }

    // isOnFire
    public boolean method_5809() {
        return !hostFireImmune() && fireTicks > 0;
    }

    protected boolean hostFireImmune() {
        return false;
    }

    // The set flags, for status lines ("invisible, no gravity, ...").
    public String hostFlags() {
        List<String> flags = new ArrayList<>();
        if (invisible) flags.add("invisible");
        if (invulnerable) flags.add("invulnerable");
        if (noGravity) flags.add("no gravity");
        if (glowing) flags.add("glowing");
        if (method_5809()) flags.add("on fire " + fireTicks + "t");
        if (sneaking) flags.add("sneaking");
        if (sprinting) flags.add("sprinting");
        if (field_5960) flags.add("no clip");
        return String.join(", ", flags);
    }

    // ---- damage and removal ----

    // damage: plain entities take none (living ones override)
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    // isInvulnerableTo
    boolean hostIsInvulnerableTo(class_1282 source) {
        return removed || (invulnerable && !source.hostBypassesInvulnerability());
    }

    // Whether a projectile can hit this entity (the game's canHit: living entities).
    boolean hostCanBeHitByProjectile() {
        return false;
    }

    // isAlive
    public boolean method_5805() {
        return !removed;
    }

    // isRemoved
    public boolean method_31481() {
        return removed;
    }

    // discard
    public void method_31472() {
        hostRemove();
    }

    // kill
    public void method_5768(class_3218 world) {
        hostRemove();
    }

    protected void hostRemove() {
        if (removed) return;
        removed = true;
        if (hostNumber > 0) Launcher.print("[removed] " + hostLabel());
    }

    static String hostFormat(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    public String toString() {
        return hostLabel();
    }
}
