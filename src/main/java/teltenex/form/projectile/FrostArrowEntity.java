/*
 * Arrow variant configured through setters before it flies: frost flags, a flight limit in ticks
 * and a pierce count. On the server, each tick leaves a trail, counts down the limit and bends the
 * flight toward a well-aligned living target. Entity hits chill the target, add frostbite and may
 * freeze it; block hits freeze terrain and may raise an ice spike; misses end in the same burst.
 * impactEffects is the shared ending: particles, a sound, chill on everything within two blocks
 * and a terrain freeze, with Form6Bow supplying the frost mechanics.
 */
package teltenex.form.projectile;

import teltenex.form.Form6Bow;
import teltenex.registry.ModEntities;
import teltenex.sound.ModSounds;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

public class FrostArrowEntity extends class_1667 {
    private boolean frostArrow; // inflict freeze
    private boolean frostStorm; // stronger freeze area and ice spike on block hit
    private int lifetimeTicks = 80; // 4s max flight
    private int maxPierces = 0; // 0 = no pierce
    private int entitiesPierced = 0;
    private double trailAccum = 0;

    public FrostArrowEntity(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
        // Both constructors set field_7572 to the same value, so an arrow built from the type
        // alone matches one built for a shooter.
        this.field_7572 = class_1665.class_1666.field_7592;
    }

    public FrostArrowEntity(class_3218 world, class_1309 shooter) {
        super(ModEntities.FROST_ARROW, world);
        this.method_7432(shooter);
        this.field_7572 = class_1665.class_1666.field_7592;
    }

    @Override
    protected class_1799 method_7445() { return class_1799.field_8037; }

    public void setFrostArrow(boolean value) { this.frostArrow = value; }
    public void setFrostStorm(boolean value) { this.frostStorm = value; }
    public void setLifetimeTicks(int ticks) { this.lifetimeTicks = ticks; }
    /**
     * Negative counts clamp to 0, which means the arrow is removed on its first living hit.
     */
    public void setMaxPierces(int count) { this.maxPierces = Math.max(0, count); }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().field_9236) return;
        if (this.method_37908() instanceof class_3218 sw) {
            // Frost trail every 3 ticks (visual only)
            if (this.field_6012 % 3 == 0) {
                try { sw.method_65096(class_2398.field_28013, this.method_23317(), this.method_23318(), this.method_23321(), 1, 0, 0, 0, 0); } catch (Exception ignored) {}
            }
            // Pre-decrement: with the default 80, the arrow is removed on its 80th server tick,
            // and no homing runs that tick.
            if (--lifetimeTicks <= 0) { 
                this.method_31472(); 
                return; 
            }
            // Mild homing toward the best-aligned entity in front (about 14° cone)
            class_1309 owner = (class_1309) this.method_24921();
            if (owner != null) {
                // The search box spans 24 blocks across and 12 high around the arrow, skipping the
                // owner.
                List<class_1309> near = sw.method_8390(class_1309.class,
                    new class_238(
                        this.method_23317() - 12, this.method_23318() - 6, this.method_23321() - 12,
                        this.method_23317() + 12, this.method_23318() + 6, this.method_23321() + 12),
                    e -> e.method_5805() && e != owner);
                // Starting bestDot at 0.97 keeps only targets whose direction has a cosine above
                // 0.97 with the flight, about 14°; among them the most aligned wins.
                class_1309 best = null; double bestDot = 0.97;
                class_243 vel = this.method_18798().method_1029();
                for (class_1309 e : near) {
                    // The aim takes method_23320 for the target's y and measures it from the
                    // arrow's own y.
                    class_243 to = new class_243(e.method_23317() - this.method_23317(), e.method_23320() - this.method_23318(), e.method_23321() - this.method_23321()).method_1029();
                    double dot = vel.method_1026(to);
                    if (dot > bestDot) { bestDot = dot; best = e; }
                }
                if (best != null) {
                    class_243 to = new class_243(best.method_23317() - this.method_23317(), best.method_23320() - this.method_23318(), best.method_23321() - this.method_23321()).method_1029();
                    // Blends 85% current heading with 15% toward the target, renormalizes, then
                    // scales back to the current speed, so homing turns without changing speed.
                    // Example: a target 14° off gives roughly (0.9955, 0.0363) in the turn plane,
                    // about a 2° turn per tick.
                    class_243 newVel = vel.method_1021(0.85).method_1019(to.method_1021(0.15)).method_1029().method_1021(this.method_18798().method_1033());
                    this.method_18800(newVel.field_1352, newVel.field_1351, newVel.field_1350);
                }
            }
        }
    }

    @Override
    protected void method_7454(class_3966 entityHitResult) {
        super.method_7454(entityHitResult);
        if (this.method_37908().field_9236) return;
        class_1297 hit = entityHitResult.method_17782();
        if (hit instanceof class_1309 living) {
            class_3218 sw = (class_3218) this.method_37908();
            // Standard chill on entity
            living.method_6092(new class_1293(class_1294.field_5909, 100, 2, true, true));
            Form6Bow.addFrostbite(sw, living, this.method_24921(), 1);
            // The area freeze here always uses the non-storm setting; impactEffects freezes again
            // with the storm flag when the arrow ends.
            if (frostArrow && this.method_24921() instanceof class_1657 player) {
                // Apply frost area + in-place freeze
                Form6Bow.freezeImpactArea(sw, living.method_24515(), false);
                Form6Bow.freezeEntity(sw, living, 100, player);
            }
            try { sw.method_65096(class_2398.field_11230, living.method_23317(), living.method_23318() + 0.5, living.method_23321(), 15, 0.2, 0.2, 0.2, 0.02); } catch (Exception ignored) {}
            // Ice shot sound
            try {
                if (ModSounds.ICE_SHOT != null) {
                    sw.method_43128(null, living.method_23317(), living.method_23318(), living.method_23321(), ModSounds.ICE_SHOT, class_3419.field_15248, 0.9f, 1.0f);
                }
            } catch (Exception ignored) {}
            // Pierce logic
            if (maxPierces > 0) {
                entitiesPierced++;
                if (entitiesPierced >= maxPierces) { impactEffects(sw); this.method_31472(); }
            } else {
                impactEffects(sw);
                this.method_31472();
            }
        }
    }

    @Override
    protected void method_24920(class_3965 blockHitResult) {
        super.method_24920(blockHitResult);
        if (this.method_37908().field_9236) return;
        class_3218 sw = (class_3218) this.method_37908();
        class_2338 pos = blockHitResult.method_17777();
        // Freeze terrain in radius
        Form6Bow.freezeImpactArea(sw, pos, frostStorm);
        if (frostStorm && this.method_24921() instanceof class_1657 player) {
            // The spike needs a player owner and is placed at pos.method_10084() of the struck
            // block.
            Form6Bow.spawnIceSpike(sw, player, pos.method_10084());
        }
        impactEffects(sw);
        this.method_31472();
    }

    @Override
    protected void method_7488(class_239 hitResult) {
        super.method_7488(hitResult);
        // Only a hit result of type field_1333 ends the arrow here; other types are left to the
        // entity and block handlers.
        if (hitResult.method_17783() == class_239.class_240.field_1333 && !this.method_37908().field_9236) {
            impactEffects((class_3218) this.method_37908());
            this.method_31472();
        }
    }

    private void impactEffects(class_3218 sw) {
        try { sw.method_65096(class_2398.field_11230, this.method_23317(), this.method_23318(), this.method_23321(), 20, 0.2, 0.2, 0.2, 0.02); } catch (Exception ignored) {}
        try { sw.method_65096(class_2398.field_28013, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.2, 0.2, 0.2, 0.02); } catch (Exception ignored) {}
        try { sw.method_65096(class_2398.field_11204, this.method_23317(), this.method_23318(), this.method_23321(), 5, 0.2, 0.2, 0.2, 0.02); } catch (Exception ignored) {}
        // Ice shot impact sound
        if (ModSounds.ICE_SHOT != null) {
            sw.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), ModSounds.ICE_SHOT, class_3419.field_15248, 1.0f, 1.0f);
        } else {
            sw.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_15081, class_3419.field_15248, 0.8f, frostStorm ? 0.8f : 1.4f);
        }
        // Apply chill to nearby entities
        class_238 area = new class_238(this.method_23317()-2, this.method_23318()-2, this.method_23321()-2, this.method_23317()+2, this.method_23318()+2, this.method_23321()+2);
        for (class_1309 le : sw.method_8390(class_1309.class, area, class_1309::method_5805)) {
            le.method_6092(new class_1293(class_1294.field_5909, frostStorm ? 140 : 100, frostStorm ? 3 : 2, true, true));
            Form6Bow.addFrostbite(sw, le, this.method_24921(), 1);
        }
        // Y is floored before building the block position for the final terrain freeze.
        class_2338 center = class_2338.method_49637(this.method_23317(), class_3532.method_15357(this.method_23318()), this.method_23321());
        Form6Bow.freezeImpactArea(sw, center, frostStorm);
    }
}
