/*
 * Fires a straight bolt from a living owner's eyes and runs its whole flight in the tick: it holds
 * a fixed speed, moves itself, draws particle rings, and checks entity hits before block hits. The
 * built-in hit callback is left empty, so damage, impact effects and removal happen only inside
 * the tick. Each path that calls method_31472 returns, so no later step runs for a removed bolt.
 * Particle calls go through safeSpawn, which swallows failures.
 */
package teltenex.form.projectile;

import teltenex.registry.ModEntities;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ArcaneBoltEntity extends class_1676 {
	
	/**
	 * Set only by the owner constructor; when null, as after the type-and-world constructor, the
	 * hit filter accepts every living entity.
	 */
	private class_1309 owner;
	/**
	 * Start point for the range check; it stays at class_243.field_1353 unless the owner
	 * constructor sets it.
	 */
	private class_243 spawnPos = class_243.field_1353;
	private long spawnTick = 0;
	
	public ArcaneBoltEntity(class_1299<? extends class_1676> type, class_1937 world) {
		super(type, world);
		this.method_5875(true);
	}
	
	public ArcaneBoltEntity(class_3218 world, class_1309 owner) {
		super(ModEntities.ARCANE_BOLT, world);
		this.owner = owner;
		this.method_5875(true);
		class_243 eye = owner.method_33571();
		// Normalized, so the 0.3 offset and 2.0 speed below are true block distances.
		class_243 look = owner.method_5828(1.0f).method_1029();
		// Spawn slightly in front of the owner, not at eye position
		class_243 start = eye.method_1019(look.method_1021(0.3));
		this.method_23327(start.field_1352, start.field_1351, start.field_1350);
		// Fast initial velocity
		this.method_18799(look.method_1021(2.0));
		this.spawnPos = start;
		this.spawnTick = world.method_8510();
	}
	
	@Override
	protected void method_5693(class_2945.class_9222 builder) {}
	
	private static void safeSpawn(class_3218 world, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// The count is capped at 50 and any exception is dropped, so a failed particle call never
		// stops the tick.
		try { if (world != null && type != null) world.method_65096(type, x, y, z, Math.min(count, 50), dx, dy, dz, speed); } catch (Exception ignored) {}
	}
	
	@Override
	protected void method_7488(class_239 hitResult) {
		// collisions are handled manually in tick
	}
	
	@Override
	public void method_5773() {
		super.method_5773();
		if (this.method_37908().field_9236) return;
		class_3218 world = (class_3218) this.method_37908();
		
		// Despawn after 40 ticks max
		if (this.field_6012 > 40) {
			this.method_31472();
			return;
		}
		// Despawn if traveled too far from spawn
		double traveled = this.method_19538().method_1022(spawnPos);
		// With the speed held at 2.0, this cap fires first: after 20 moves the bolt is 40 blocks
		// out and is removed at the next check, well before age 40.
		if (traveled >= 40.0) {
			this.method_31472();
			return;
		}
		
		// Keep constant velocity all the way to max range, and move by it
		class_243 v = this.method_18798();
		// Rescales to length 2.0 only when the squared length exceeds 1.0E-4; a near-zero velocity
		// is left as is rather than normalized.
		if (v.method_1027() > 1.0E-4) {
			this.method_18799(v.method_1029().method_1021(2.0));
		}
		class_243 next = this.method_19538().method_1019(this.method_18798());
		this.method_23327(next.field_1352, next.field_1351, next.field_1350);
		
		// Visual: thin spiral with a few inner particles (with try-catch)
		double r = 0.15;
		try {
			if (world instanceof class_3218 sw) {
				for (int i = 0; i < 6; i++) {
					// Six points 60° apart, the ring turning 0.3 rad per tick of age; the inner
					// ring has two opposite points turning 0.4 rad per tick at radius 0.09.
					double ang = (i / 6.0) * Math.PI * 2.0 + this.field_6012 * 0.3;
					double ox = method_23317() + Math.cos(ang) * r;
					double oz = method_23321() + Math.sin(ang) * r;
					safeSpawn(sw, class_2398.field_11249, ox, method_23318() + 0.02, oz, 1, 0.0, 0.0, 0.0, 0.0);
				}
				// inner ring
				for (int i = 0; i < 2; i++) {
					double ang = (i / 2.0) * Math.PI * 2.0 + this.field_6012 * 0.4;
					double ox = method_23317() + Math.cos(ang) * (r * 0.6);
					double oz = method_23321() + Math.sin(ang) * (r * 0.6);
					safeSpawn(sw, class_2398.field_11215, ox, method_23318() + 0.02, oz, 1, 0.0, 0.0, 0.0, 0.0);
				}
				// Trail for visibility
				safeSpawn(sw, class_2398.field_11214, method_23317(), method_23318(), method_23321(), 3, 0.01, 0.01, 0.01, 0.0);
			}
		} catch (Exception ignored) {}
		
		// Manual collision detection every tick
		class_238 box = class_238.method_30048(this.method_19538(), 0.2, 0.2, 0.2);
		// The box reaches 0.2 out on each axis, and the owner is skipped by UUID comparison.
		List<class_1309> hit = world.method_8390(class_1309.class, box,
			e -> e.method_5805() && (owner == null || !e.method_5667().equals(owner.method_5667())));
		
		if (!hit.isEmpty()) {
			// Only the first listed entity takes the 8 damage; others in the box are untouched
			// this tick.
			class_1309 target = hit.get(0);
			if (target != null && target.method_5805()) {
				target.method_64397(world, world.method_48963().method_48831(), 8.0f);
				
				// Impact effect on hit (with error handling)
				try {
					safeSpawn(world, class_2398.field_22246, target.method_23317(), target.method_23323(0.5), target.method_23321(), 10, 0.2, 0.2, 0.2, 0.02);
					world.method_60511(null, target.method_23317(), target.method_23318(), target.method_23321(), 
						class_3417.field_15152, class_3419.field_15248, 0.6f, 1.2f);
				} catch (Exception ignored) {}
				
				this.method_31472();
				return;
			}
		}
		
		// Check for block collision
		class_2338 pos = class_2338.method_49637(this.method_23317(), this.method_23318(), this.method_23321());
		// Reached only when no entity was hit; any block state at the bolt's position that fails
		// method_26215 ends the flight.
		if (!world.method_8320(pos).method_26215()) {
			// Hit block - impact effect (with error handling)
			try {
				safeSpawn(world, class_2398.field_22246, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.2, 0.2, 0.2, 0.02);
				world.method_60511(null, this.method_23317(), this.method_23318(), this.method_23321(), 
					class_3417.field_15152, class_3419.field_15248, 0.6f, 1.0f);
			} catch (Exception ignored) {}
			this.method_31472();
		}
	}
	
}
