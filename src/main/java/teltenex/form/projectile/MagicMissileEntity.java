/*
 * A projectile that works only on the server: each tick it ends itself once its age passes 60 or
 * its summed step length passes 40, emits trail particles, turns its velocity toward the entity
 * chosen by findTarget, and resets its speed to 2.0. In method_7488, a hit on a living entity
 * damages it once per UUID, and that hit or a non-entity hit calls discardWithImpact. That method
 * damages up to 20 living entities within 6 blocks and, for a non-mini missile, calls spawnMini
 * five times. The owner field is shared by targeting, the hit check and the blast filter so the
 * shooter is skipped.
 */
package teltenex.form.projectile;

import teltenex.registry.ModEntities;
import teltenex.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;

/** Homing/forward magic missile: piercing=no; explodes on impact; deadly to entities. */
public class MagicMissileEntity extends class_1667 {
    /**
     * Stays null for instances built with the two-argument constructor, in which case findTarget
     * and the blast exclude no one.
     */
    private class_1309 owner;
    private static void safeSpawn(class_3218 world, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed){
        // Count is capped at 50 and any Throwable is swallowed, so a failing particle call never
        // stops the tick or impact logic.
        try { if(world!=null) world.method_65096(type, x,y,z, Math.min(count,50), dx,dy,dz, speed); } catch(Throwable ignored) {}
    }

    /**
     * Used only for the direct hit; the blast uses a fixed 40 and spawnMini passes 20.
     */
    private float baseDamage = 18f;
    private int pierceLeft = 0;
    private double traveled = 0;
    private long lastHomingTick = 0L;
    /**
     * UUIDs already struck directly; a repeat hit on one returns before any damage or impact.
     */
    private HashSet<UUID> hitSet = new HashSet<>();
    /**
     * Set only by spawnMini, so minis still explode but never split again, limiting splitting to
     * one generation.
     */
    private boolean mini = false;

    public MagicMissileEntity(class_1299<? extends class_1667> type, class_1937 world){ super(type,world); method_5875(true); this.field_7572=class_1665.class_1666.field_7592; }

    public MagicMissileEntity(class_3218 world, class_1309 owner, float damage){
        super(ModEntities.MAGIC_MISSILE, world);
        // Starts 0.1 below the owner's method_23320 height with speed 1.8 along method_5828; with
        // a null owner neither position nor velocity is set here.
        this.owner=owner; this.baseDamage=damage; method_7432(owner); method_5875(true); method_7438(0); if(owner!=null){ method_23327(owner.method_23317(), owner.method_23320()-0.1, owner.method_23321()); method_18799(owner.method_5828(1.0f).method_1029().method_1021(1.8)); } this.method_7439(false); this.field_7572=class_1665.class_1666.field_7592;
    }

    @Override public void method_5773(){
        // The early return on field_9236 is what makes the class_3218 cast valid.
        super.method_5773(); if(method_37908().field_9236) return; class_3218 world=(class_3218) method_37908();
        // safety: limit lifetime and travel distance
        if(field_6012>60 || traveled>40){ discardWithImpact(world,false); return; }
        // simple particles
        safeSpawn(world, class_2398.field_11216, method_23317(), method_23318(), method_23321(), 2, 0, 0, 0, 0); if(field_6012%3==0) safeSpawn(world, class_2398.field_11214, method_23317(), method_23318(), method_23321(), 1, 0,0,0, 0);
        // slight homing: every tick turn at most 10 degrees towards the nearest entity within a 60 degree cone and 20 blocks
        class_1309 target = this.findTarget(world);
        if(target!=null){
            class_243 to = target.method_33571().method_1020(this.method_19538()).method_1029().method_1021(2.0);
            // The dot product is clamped to [-1,1] because rounding can push it just outside, and
            // acos would then return NaN.
            class_243 cur = this.method_18798(); double ang = Math.acos(Math.max(-1,Math.min(1, cur.method_1029().method_1026(to.method_1029()))));
            double max = Math.toRadians(10);
            // Example: at a 30 degree gap the fraction is 10/30, so the direction moves a third of
            // the way toward the target before rescaling to 2.0; at 10 degrees or less it snaps
            // straight onto the target.
            class_243 newVec = ang<=max? to : cur.method_1029().method_35590(to.method_1029(), max/ang).method_1021(2.0);
            this.method_18799(newVec);
        }
        // Speed is forced to 2.0 every tick, so traveled grows by about 2 per tick and the 40
        // limit is hit near tick 20, before the age limit.
        class_243 v=this.method_18798(); this.method_18799(v.method_1029().method_1021(2.0)); traveled += v.method_1033();
    }

    private class_1309 findTarget(class_3218 world){
        // The 40-block cube only narrows the query; the distance test below trims it to a 20-block
        // sphere.
        class_243 pos=this.method_19538(); class_243 fwd=this.method_18798().method_1029(); class_238 box=new class_238(pos.method_1031(-20,-20,-20), pos.method_1031(20,20,20)); double best=Double.MAX_VALUE; class_1309 bestT=null;
        for(class_1309 e : world.method_8390(class_1309.class, box, ent->ent.method_5805() && ent!=owner)){
            // A candidate must be within 60 degrees of the heading (dot at least 0.5); the
            // smallest squared distance wins, e.g. distances 5 and 8 score 25 and 64.
            class_243 to=e.method_33571().method_1020(pos); double dist=to.method_1033(); if(dist>20) continue; double dot=fwd.method_1026(to.method_1029()); if(dot< Math.cos(Math.toRadians(60))) continue; double score=dist*dist; if(score<best){ best=score; bestT=e; }
        } return bestT;
    }
    @Override protected void method_7488(class_239 hitResult){
        if(method_37908().field_9236) return; class_3218 world=(class_3218) method_37908();
        // The else belongs to the entity-hit test, so striking a non-class_1309 entity does
        // nothing here.
        if(hitResult.method_17783()==class_239.class_240.field_1331){ class_1297 e=((class_3966) hitResult).method_17782(); if(e instanceof class_1309 le){
            // The owner or an already-hit entity causes a return without calling
            // discardWithImpact.
            if(le==owner || hitSet.contains(le.method_5667())) return; hitSet.add(le.method_5667());
            le.method_64397(world, world.method_48963().method_48831(), baseDamage);
            // explosion fx
            safeSpawn(world, class_2398.field_11207, le.method_23317(), le.method_23318()+0.2, le.method_23321(), 20, 0.3,0.3,0.3, 0.02);
            safeSpawn(world, class_2398.field_11214, le.method_23317(), le.method_23318()+0.2, le.method_23321(), 10, 0.2,0.2,0.2, 0.02);
            world.method_60511(null, le.method_23317(), le.method_23318(), le.method_23321(), class_3417.field_15152, class_3419.field_15248, 0.7f, 1.2f);
            // no piercing, split into 5 mini missiles
            discardWithImpact(world,true);
            return;
        } } else
        discardWithImpact(world,true);
    }
    private void discardWithImpact(class_3218 world, boolean explosion){
        if(explosion){
            // blast radius 6
            safeSpawn(world, class_2398.field_11207, method_23317(), method_23318()+0.2, method_23321(), 20, 0.3,0.3,0.3, 0.02);
            safeSpawn(world, class_2398.field_11214, method_23317(), method_23318()+0.2, method_23321(), 10, 0.2,0.2,0.2, 0.02);
            double r=6.0; class_238 b=new class_238(method_23317()-r,method_23318()-r,method_23321()-r,method_23317()+r,method_23318()+r,method_23321()+r); List<class_1309> l=world.method_8390(class_1309.class,b, e->e.method_5805()&&(owner==null||!e.method_5667().equals(owner.method_5667())));
            // cap-- tests before decrementing, so at most 20 entities in list order take 40
            // damage, possibly including the one just struck.
            int cap=20; for(class_1309 e : l){ if(cap--<=0) break; e.method_64397(world, world.method_48963().method_48831(), 40f); }
            // spawn mini missiles (a mini missile splits no further)
            if(!mini) for(int i=0;i<5;i++) spawnMini(world);
            // sound fallback when the custom sound is missing
            if(ModSounds.ARCANE_STAFF_SFX!=null){
                world.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.ARCANE_STAFF_SFX, class_3419.field_15248, 1.0f, 1.0f);
            } else {
                world.method_60511(null, method_23317(), method_23318(), method_23321(), class_3417.field_15152, class_3419.field_15248, 0.6f, 1.3f);
            }
        }
        // Runs with or without the explosion, so a timed-out missile disappears without blast or
        // minis.
        method_31472();
    }
    private void spawnMini(class_3218 world){
        // Falls back to method_24921 when owner is null so the shooter stays excluded in the
        // minis.
        MagicMissileEntity m=new MagicMissileEntity(world, this.owner!=null? this.owner: (this.method_24921() instanceof class_1309 ? (class_1309) this.method_24921() : null), 20f);
        // Each component is (random-0.5)*0.8 before normalizing to speed 1.8; mini is set before
        // method_8649 adds the missile.
        m.method_23327(method_23317(), method_23318(), method_23321()); class_243 dir=new class_243((this.field_5974.method_43058()-0.5)*0.8,(this.field_5974.method_43058()-0.5)*0.8,(this.field_5974.method_43058()-0.5)*0.8).method_1029().method_1021(1.8); m.method_18799(dir); m.mini=true; world.method_8649(m);
    }
}
