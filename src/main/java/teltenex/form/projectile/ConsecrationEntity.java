/*
 * Maintains a fixed circular zone that, on each tick until its countdown runs out, draws a ring of
 * particles, applies effects to living entities inside its radius, and removes persistent
 * projectiles in its bounding box. The constructor that takes a center sets the position, radius
 * and duration. The NBT methods save and restore only those two numbers, and the tick reads them
 * each time. Entities sorted as allies get effects and lose some negative ones; hostile-class or
 * listed-type entities take small damage and get effects.
 */
package teltenex.form.projectile;

import teltenex.registry.ModEntities;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_1551;
import net.minecraft.class_1576;
import net.minecraft.class_1588;
import net.minecraft.class_1590;
import net.minecraft.class_1613;
import net.minecraft.class_1627;
import net.minecraft.class_1639;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

// Consecrated zone that damages hostile and undead mobs and buffs allies
public class ConsecrationEntity extends class_1297 {
	private int ticksLeft;
	private float radius;
	
	/**
	 * Caps the count at 50 and swallows any throwable, so a failed particle spawn never interrupts
	 * the tick; a null world spawns nothing.
	 */
	private static void safeSpawn(class_3218 world, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		try { if (world != null) world.method_65096(type, x, y, z, Math.min(count, 50), dx, dy, dz, speed); } catch (Throwable ignored) {}
	}
	
	public ConsecrationEntity(class_1299<?> type, class_1937 world) {
		super(type, world);
		this.field_5960 = true;
	}
	
	public ConsecrationEntity(class_3218 world, class_243 center, float radius, int durationTicks) {
		super(ModEntities.CONSECRATION_ZONE, world);
		this.method_23327(center.field_1352, center.field_1351, center.field_1350);
		this.radius = radius;
		this.ticksLeft = durationTicks;
		this.field_5960 = true;
	}
	
	@Override
	protected void method_5693(class_2945.class_9222 builder) {}
	
	@Override
	protected void method_5749(class_2487 nbt) {
		// A missing key falls back to the current value, so a save without a radius keeps the
		// constructor's value, or zero.
		this.radius = nbt.method_10583("radius").orElse(this.radius);
		this.ticksLeft = nbt.method_10550("ticksLeft").orElse(this.ticksLeft);
	}
	
	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10548("radius", this.radius);
		nbt.method_10569("ticksLeft", this.ticksLeft);
	}
	
	/**
	 * Returns false without changing any state, whatever the source or amount.
	 */
	@Override
	public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }
	public boolean collides() { return false; }
	
	@Override
	public void method_5773() {
		super.method_5773();
		// Effects, damage and removal run only when this flag is false; otherwise the tick stops
		// after the super call.
		if (this.method_37908().field_9236) return;
		class_3218 world = (class_3218) this.method_37908();
		
		// Because of the post-decrement, a duration of 3 gives three active ticks (3, 2, 1) and
		// removal on the fourth. A zero or negative duration removes the zone on its first tick.
		if (ticksLeft-- <= 0) {
			this.method_31472();
			return;
		}
		
		// Divine aura particles (with error handling)
		int points = 32;
		for (int i = 0; i < points; i++) {
			// The angle steps by 2π/32. The values 0, 8, 16 and 24 for i add four sparkles at
			// quarter turns, placed at 0.6 of the radius.
			double ang = (i / (double) points) * Math.PI * 2.0;
			double x = method_23317() + Math.cos(ang) * radius;
			double z = method_23321() + Math.sin(ang) * radius;
			safeSpawn(world, class_2398.field_11207, x, method_23318() + 0.05, z, 1, 0.02, 0.0, 0.02, 0.01);
			safeSpawn(world, class_2398.field_11239, x, method_23318() + 0.05, z, 1, 0.0, 0.0, 0.0, 0.0);
			if (i % 8 == 0) {
				// Sparkles ascending
				safeSpawn(world, class_2398.field_11220, 
					method_23317() + Math.cos(ang) * (radius * 0.6), method_23318() + 0.2, method_23321() + Math.sin(ang) * (radius * 0.6), 
					1, 0.02, 0.3, 0.02, 0.03);
			}
		}
		
		// Affect entities within radius
		class_238 area = new class_238(
			method_23317() - radius, method_23318() - 1, method_23321() - radius,
			method_23317() + radius, method_23318() + 2, method_23321() + radius
		);
		for (class_1309 e : world.method_8390(class_1309.class, area, l -> l.method_5805())) {
			double dist2 = e.method_5649(method_23317(), method_23318(), method_23321());
			// The box is only a coarse query; this squared-distance test makes the real cut. With
			// radius 4, an entity 3 east and 3 north has dist2 18, which is over 16, so it is
			// skipped though it lies inside the box.
			if (dist2 > radius * radius) continue;
			if (isAlly(e)) {
				// Buff allies
				e.method_6092(new class_1293(class_1294.field_5924, 40, 4, true, false));
				e.method_6092(new class_1293(class_1294.field_5907, 40, 2, true, false));
				e.method_6092(new class_1293(class_1294.field_5904, 40, 1, true, false));
				// Quality-of-life: remove negative effects
				e.method_6016(class_1294.field_5899);
				e.method_6016(class_1294.field_5920);
				e.method_6016(class_1294.field_5909);
				e.method_6016(class_1294.field_5911);
				e.method_6016(class_1294.field_5919);
				e.method_6016(class_1294.field_5903);
				// Small emergency heal if very low health
				if (e.method_6032() <= 2.0f) {
					e.method_6092(new class_1293(class_1294.field_5924, 100, 1));
					e.method_6092(new class_1293(class_1294.field_5898, 120, 3));
					e.method_6092(new class_1293(class_1294.field_5918, 120, 0));
				}
			}
			// Damage hostile and undead mobs over time
			if (e instanceof class_1588 || isUndead(e)) {
				e.method_64397(world, world.method_48963().method_48831(), 0.25f);
				e.method_6092(new class_1293(class_1294.field_5911, 40, 4, true, false));
				e.method_6092(new class_1293(class_1294.field_5909, 40, 2, true, false));
				safeSpawn(world, class_2398.field_11208, e.method_23317(), e.method_23318() + e.method_17682() * 0.5, e.method_23321(), 2, 0.1, 0.1, 0.1, 0.01);
			}
		}
		
		// Remove persistent projectiles inside the zone
		for (class_1665 proj : world.method_8390(class_1665.class, area, p -> true)) {
			// Uses the same box as the entity scan with no distance test, so projectiles in the
			// box corners beyond the radius are removed too.
			proj.method_31472();
		}
	}
	
	private boolean isAlly(class_1309 e) {
		// players and any non-hostile entity count as allies
		return e instanceof class_1657 || !(e instanceof class_1588);
	}
	
	/**
	 * A plain type test over nine fixed classes; other types are damaged only if they pass the
	 * hostile-class check at the call site.
	 */
	private boolean isUndead(class_1309 e) {
		return e instanceof class_1642 || e instanceof class_1576
			|| e instanceof class_1551 || e instanceof class_1590
			|| e instanceof class_1613 || e instanceof class_1627
			|| e instanceof class_1639 || e instanceof class_1528
			|| e instanceof class_1641;
	}
}
