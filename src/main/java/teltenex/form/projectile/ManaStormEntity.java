/*
 * Runs a timed area effect on the server that counts down its ticks and removes itself when the
 * count runs out. Each tick it draws particles, and every 10th tick of field_6012 it damages and
 * applies an effect to up to 30 living entities within the radius, skipping the owner. Within that
 * pulse, a 10% roll also pushes every living non-owner in the box toward the center. At the final
 * count it applies one long effect to everyone in the box. Radius, remaining ticks and owner are
 * saved to and restored from NBT.
 */
package teltenex.form.projectile;

import teltenex.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Persistent ground AoE: periodic magic damage, random debuffs, occasional lightning damage, pulls enemies toward the center. */
public class ManaStormEntity extends class_1297 {
    /**
     * ticksLeft is the remaining lifetime, radius sets both the particle ring and the hit range,
     * and a null owner means no entity is spared.
     */
    private int ticksLeft; private float radius; private UUID owner; private int tickCounter;
    
    private static void safeSpawn(class_3218 world, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Requests above 50 particles are cut to 50, so the calls asking for 80 or 60 emit 50; a
        // null world is skipped and any thrown error is swallowed so visuals never abort a tick.
        try { if (world != null) world.method_65096(type, x, y, z, Math.min(count, 50), dx, dy, dz, speed); } catch (Throwable ignored) { }
    }
    /**
     * field_5960 is set to true in both constructors so it holds whether the entity is built by
     * type or placed by the spawning code.
     */
    public ManaStormEntity(class_1299<?> type, class_1937 world){ super(type, world); this.field_5960=true; }
    /**
     * Places the entity at the given center and starts the countdown at durationTicks.
     */
    public ManaStormEntity(class_3218 world, class_243 center, float radius, int durationTicks, UUID owner){ super(ModEntities.MANA_STORM, world); this.method_23327(center.field_1352, center.field_1351, center.field_1350); this.radius=radius; this.ticksLeft=durationTicks; this.owner=owner; this.field_5960=true; this.tickCounter=0; }
    protected void method_5693(class_2945.class_9222 builder) {}
    /**
     * Missing keys keep the current values, and an empty owner string leaves owner untouched; a
     * malformed UUID string makes UUID.fromString throw.
     */
    protected void method_5749(class_2487 nbt){ this.radius=nbt.method_10583("radius").orElse(radius); this.ticksLeft=nbt.method_10550("ticksLeft").orElse(ticksLeft); String s = nbt.method_10558("owner").orElse(""); if(!s.isEmpty()) this.owner=UUID.fromString(s);} 
    /**
     * owner is written only when non-null, which matches the empty-string check on read.
     */
    protected void method_5652(class_2487 nbt){ nbt.method_10548("radius", radius); nbt.method_10569("ticksLeft", ticksLeft); if(owner!=null) nbt.method_10582("owner", owner.toString()); }

    /**
     * Returns false for every damage call without changing any state.
     */
    public boolean method_64397(class_3218 world, class_1282 source, float amount){ return false; }

    /**
     * The check uses post-decrement, so with durationTicks 3 the ticks see 3, 2, 1 and then 0, and
     * the entity is discarded on the fourth tick; the client side returns right after super.
     */
    @Override public void method_5773(){ super.method_5773(); if(method_37908().field_9236) return; class_3218 world=(class_3218) method_37908(); if(ticksLeft--<=0){ method_31472(); return; }
        // visuals: particle ring at the storm radius
        int shellPoints = 40; for(int i=0;i<shellPoints;i++){ double ang = (double)i / shellPoints * Math.PI*2.0; double x = method_23317()+ Math.cos(ang)*radius; double z = method_23321()+ Math.sin(ang)*radius; safeSpawn(world, class_2398.field_11207, x, method_23318()+0.1, z, 1, 0,0,0, 0);} 
        // The cloud spread scales with radius, so a radius of 4 spreads the first burst ±1
        // horizontally.
        safeSpawn(world, class_2398.field_11249, method_23317(), method_23318()+0.5, method_23321(), 80, radius*0.25, 0.2, radius*0.25, 0d); safeSpawn(world, class_2398.field_11214, method_23317(), method_23318()+0.3, method_23321(), 60, radius*0.2, 0.15, radius*0.2, 0d); safeSpawn(world, class_2398.field_11216, method_23317(), method_23318()+0.4, method_23321(), 40, radius*0.2, 0.2, radius*0.2, 0d);
        // The sound plays only when field_6012 is a multiple of 20.
        if(field_6012%20==0) world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15163, class_3419.field_15248, 0.5f, 0.9f);
        // periodic effects
        if(field_6012%10==0){ class_238 area=new class_238(method_23317()-radius, method_23318()-2, method_23321()-radius, method_23317()+radius, method_23318()+3, method_23321()+radius); int affected=0; List<class_1309> ents=world.method_8390(class_1309.class, area, e->e.method_5805());
            // The squared-distance test turns the box into a round area: with radius 4, an entity
            // at offset (3,0,3) has 18 > 16 and is skipped even though it is inside the box.
            for(class_1309 e: ents){ if(affected>=30) break; double dist2 = e.method_5649(method_23317(), method_23318(), method_23321()); if(dist2>radius*radius) continue; if(owner!=null && e.method_5667().equals(owner)) continue;
                // Every entity that passes gets 8 damage before its effect roll.
                e.method_64397(world, world.method_48963().method_48831(), 8f);
                // random debuff per entity
                class_1293 eff; int pick = field_5974.method_43048(5); 
                // Cases 0–3 give a 100-tick effect at amplifier 0 or 4, and any other value falls
                // to the 1-tick default.
                switch(pick){ 
                    case 0: eff=new class_1293(class_1294.field_5899, 100, 0); break; 
                    case 1: eff=new class_1293(class_1294.field_5920, 100, 0); break; 
                    case 2: eff=new class_1293(class_1294.field_5911, 100, 4); break; 
                    case 3: eff=new class_1293(class_1294.field_5909, 100, 4); break; 
                    default: eff=new class_1293(class_1294.field_5921, 1, 1); break; 
                }
                // affected counts only entities that passed the distance and owner checks, so the
                // cap of 30 limits hits, not scanned entities.
                e.method_6092(eff); affected++;
                // occasional lightning damage
                safeSpawn(world, class_2398.field_11215, e.method_23317(), e.method_23318()+0.5, e.method_23321(), 10, 0.2,0.2,0.2, 0.05); if(field_5974.method_43057()<0.2f){ safeSpawn(world, class_2398.field_11207, e.method_23317(), e.method_23323(0.7), e.method_23321(), 8, 0.2,0.2,0.2, 0.02); world.method_43128(null, e.method_23317(), e.method_23318(), e.method_23321(), class_3417.field_14956, class_3419.field_15248, 0.6f, 1.1f); e.method_64397(world, world.method_48963().method_48809(), 30f);} }
            // occasionally pull enemies toward the center
            if(field_5974.method_43057()<0.1f) { List<class_1309> attract=world.method_8390(class_1309.class, new class_238(method_23317()-radius, method_23318()-2, method_23321()-radius, method_23317()+radius, method_23318()+3, method_23321()+radius), e->e.method_5805() && (owner==null || !e.method_5667().equals(owner))); for(class_1309 e: attract){ class_243 dir=new class_243(method_23317()-e.method_23317(), method_23318()+0.5-e.method_23318(), method_23321()-e.method_23321()); double pullPower = 0.5 + radius/Math.max(0.1,dir.method_1033()) * 0.05; class_243 pull=dir.method_1029().method_1021(pullPower); e.method_5762(pull.field_1352, pull.field_1351*0.3, pull.field_1350); e.field_6007=true; safeSpawn(world, class_2398.field_11214, e.method_23317(), e.method_23318()+0.5, e.method_23321(), 6, 0.1,0.1,0.1, 0.01); } }
        }
        // Fires once, on the tick the decrement leaves 1; with durationTicks of 1 or less it never
        // runs.
        if(ticksLeft==1){ // surge
            // Unlike the pulse, there is no distance check and no cap of 30, so every living
            // non-owner in the box gets the 600-tick, amplifier-9 effect.
            safeSpawn(world, class_2398.field_11207, method_23317(), method_23318()+0.5, method_23321(), 80, radius*0.3, 0.3, radius*0.3, 0.02); safeSpawn(world, class_2398.field_11214, method_23317(), method_23318()+0.5, method_23321(), 60, radius*0.25, 0.25, radius*0.25, 0.01); safeSpawn(world, class_2398.field_11215, method_23317(), method_23318()+0.5, method_23321(), 60, radius*0.2, 0.2, radius*0.2, 0.01); class_238 area=new class_238(method_23317()-radius, method_23318()-2, method_23321()-radius, method_23317()+radius, method_23318()+3, method_23321()+radius); List<class_1309> list=world.method_8390(class_1309.class, area, e->e.method_5805() && (owner==null || !e.method_5667().equals(owner))); for(class_1309 e: list){ e.method_6092(new class_1293(class_1294.field_5911,600, 9)); } world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14905, class_3419.field_15248, 0.8f, 0.8f); }
    }

    /**
     * Always returns false.
     */
    public boolean collides() { return false; }
}
