/*
 * Implements a rifle's server-side behavior: magazine fire, reload, a 60-tick charged beam, a
 * 40-tick precision shot, a slow projectile that leaves a damaging zone, and a damage-over-time
 * stack tracker. Player-level state is kept as "key=value" strings in the set returned by the
 * player's method_5752, through the get/set tag helpers; the precision-shot, fireBullet and
 * necrotic paths instead keep ammo and cooldowns in the RifleData component on the stack.
 * tickHeldV2 and tickHeld are per-tick entry points that share those tags and run in the same
 * order: charge or bullet advance, firing, reload, then an action-bar line. Ordinary bullets
 * travel 4.5 blocks per tick for at most 13 ticks, driven by TaskScheduler tasks or by the
 * ACTIVE_BULLETS list. Each ordinary bullet impact goes through applyBulletAoE. Static maps keyed
 * by UUID hold per-player particle budgets, per-player live bullet counts and per-victim
 * hemorrhage stacks across calls.
 */
package teltenex.form;

import teltenex.component.CrazySlotsComponents;
import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * Static-only holder; every entry point takes the world, player and stack it acts on, and the only
 * state kept between calls is in the player's tags, the stack's component and the static maps.
 */
public final class Form4Rifle {
	/**
	 * Private constructor so no instances are created.
	 */
	private Form4Rifle() {}

	// --- Persistent player-data helpers (use scoreboard tags) ---
	// These avoid reliance on specific NBT serialization APIs.
	public static int getIntTag(class_1657 p, String key, int def) {
		// Returns the value of the first tag beginning with key followed by "=", so a player tag
		// "RifleAmmo=12" read with key "RifleAmmo" gives 12; appending "=" keeps key "RifleReload"
		// from matching "RifleReloadStart=40". Unparsable text or any other Throwable falls
		// through to def.
		try {
			for (String t : p.method_5752()) {
				if (t.startsWith(key + "=")) return Integer.parseInt(t.substring((key + "=").length()));
			}
		} catch (Throwable ignored) {}
		return def;
	}
	/**
	 * Same prefix scan as getIntTag but parses a long, used for tick stamps such as
	 * "RifleLastShot=1234"; a missing or malformed value yields def.
	 */
	public static long getLongTag(class_1657 p, String key, long def) {
		try {
			for (String t : p.method_5752()) {
				if (t.startsWith(key + "=")) return Long.parseLong(t.substring((key + "=").length()));
			}
		} catch (Throwable ignored) {}
		return def;
	}
	/**
	 * Only the exact texts "key=true" and "key=false" decide the result; a tag like "key=yes" is
	 * passed over and, if nothing else matches, def is returned.
	 */
	public static boolean getBoolTag(class_1657 p, String key, boolean def) {
		try {
			for (String t : p.method_5752()) {
				if (t.equals(key + "=true")) return true;
				if (t.equals(key + "=false")) return false;
			}
		} catch (Throwable ignored) {}
		return def;
	}
	public static void setIntTag(class_1657 p, String key, int val) {
		// Removing every old "key=" entry first keeps at most one value per key; otherwise the
		// getters would return whichever duplicate their loop met first.
		try {
			removeKey(p, key);
			p.method_5780(key + "=" + val);
		} catch (Throwable ignored) {}
	}
	public static void setLongTag(class_1657 p, String key, long val) {
		// Same remove-then-add pattern as setIntTag, for tick stamps; errors are swallowed so a
		// failed write leaves the old value or none.
		try {
			removeKey(p, key);
			p.method_5780(key + "=" + val);
		} catch (Throwable ignored) {}
	}
	public static void setBoolTag(class_1657 p, String key, boolean val) {
		// Writes the literal "true" or "false" that getBoolTag compares against exactly.
		try {
			removeKey(p, key);
			p.method_5780(key + "=" + (val ? "true" : "false"));
		} catch (Throwable ignored) {}
	}
	public static void removeKey(class_1657 p, String key) {
		// Loops over a HashSet copy so tags can be removed through method_5738 while walking;
		// every tag starting with key + "=" goes, which clears duplicates too.
		try {
			Set<String> copy = new HashSet<>(p.method_5752());
			for (String t : copy) if (t.startsWith(key + "=")) p.method_5738(t);
		} catch (Throwable ignored) {}
	}

	// --- tick the held rifle (magazine-based). Call from main loop with each player and the item to check ---
	public static void tickHeldV2(class_3218 world, class_1657 player, class_1799 stack) {
		// Runs one tick of the magazine rifle for a player whose held stack is the one passed; the
		// steps run in a fixed order (charge, firing, reload, action bar) and all read the tag
		// values loaded at the top. Null arguments make it do nothing.
		if (world == null || player == null || stack == null) return;
		if (player.method_6047() != stack) return; // only act when held in main hand
		// Tick counter that every stored timestamp tag (RifleLastShot, RifleReloadStart,
		// ChargeStartTime, SpecialCooldownEnd) is compared against.
		long now = world.method_8510();

		// Persistent state (stored in command tags)
		int ammo = getIntTag(player, "RifleAmmo", 30);
		// A default of 0 means the first shot passes the 5-tick gap test for any now of 5 or more.
		long lastShot = getLongTag(player, "RifleLastShot", 0L);
		long reloadStart = getLongTag(player, "RifleReloadStart", 0L);
		// Read once here; if the reload completes later in this call the local stays true, so the
		// action bar shows "Reloading 100%" for that tick and the full bar from the next.
		boolean isReloading = getBoolTag(player, "RifleReloading", false);

		// Component data (Railgun / precision cooldown)
		CrazySlotsComponents.RifleData data = getRifle(stack);
		// Tick at which the beam special becomes ready again; written as now + 600 when the beam
		// fires and read only by the action bar.
		long specialEndTick = getLongTag(player, "SpecialCooldownEnd", 0L);
		// Either a tag-driven charge or a component-driven precision charge blocks normal fire; it
		// is computed before the charge step, so the tick in which the beam fires still allows no
		// ordinary shot.
		boolean chargingSpecial = getBoolTag(player, "RifleCharging", false) || data.activePrecision();

		// --- CHARGING HANDLING (60t) ---
		if (getBoolTag(player, "RifleCharging", false)) {
			// A missing ChargeStartTime defaults to now, giving elapsed 0 and restarting the
			// visuals rather than firing at once.
			long startTick = getLongTag(player, "ChargeStartTime", now);
			long elapsed = now - startTick;

			// Before 60 ticks only effects run; e.g. at elapsed 30 the helix has turned 360
			// degrees and sits 1.0 block above the player's y.
			if (elapsed < 60L) {
				// --- Charging Particle Visuals Start ---
				// 1. Helix rising around the player
				double angleDeg = elapsed * 12.0; // Relative spin: 12 degrees per tick
				// Three strands 120 degrees apart on a 1.2-block circle around the player, each
				// turning 12 degrees per tick.
				for (int h = 0; h < 3; h++) {
					double helixAngle = angleDeg + (h * 120.0);
					double rad = Math.toRadians(helixAngle);
					double radius = 1.2;
					double x = player.method_23317() + Math.cos(rad) * radius;
					double z = player.method_23321() + Math.sin(rad) * radius;
					// Height climbs linearly from the player's y to y + 2.0 over the 60 ticks;
					// elapsed 45 gives y + 1.5.
					double y = player.method_23318() + (elapsed / 60.0) * 2.0; // Move upward as time passes
					try {
						// Goes through spawnLimited, so these share the player's 200-per-tick
						// particle budget with every other limited spawn.
						spawnLimited(world, player, class_2398.field_29644, 5, x, y, z, 0.0, 0.0, 0.0);
						spawnLimited(world, player, class_2398.field_22246, 3, x, y, z, 0.0, 0.0, 0.0);
					} catch (Throwable ignored) {}
				}

				// 2. Rotating particle ring at the rifle
				class_243 eye = player.method_33571();
				// Ring anchor is 1 block along the look vector and 0.3 below eye height.
				class_243 look = player.method_5828(1.0F).method_1029();
				class_243 riflePos = eye.method_1019(look.method_1021(1.0)).method_1023(0.0, 0.3, 0.0);
				// The ring turns 18 degrees per tick; its 12 points sit 30 degrees apart on a
				// 0.3-block circle in the x/z plane at the anchor's height.
				double theta = Math.toRadians(18.0) * elapsed;
				for (int i = 0; i < 12; i++) {
					double ang = Math.toRadians(i / 12.0 * 360.0) + theta;
					double rx = riflePos.field_1352 + Math.cos(ang) * 0.3;
					double rz = riflePos.field_1350 + Math.sin(ang) * 0.3;
					double ry = riflePos.field_1351;
					try {
						spawnLimited(world, player, class_2398.field_11215, 1, rx, ry, rz, 0.0, 0.0, 0.0);
					} catch (Throwable ignored) {}
				}

				// 3. Tension Sounds (Pitch-stepped)
				if (elapsed <= 20L && elapsed % 4L == 0L) {
					// Three pitch ramps: up to tick 20 a sound every 4 ticks rising from 0.6 to
					// 0.9, so elapsed 8 gives 0.6 + 0.4 * 0.3 = 0.72; ticks 21 to 40 every 3 ticks
					// from 0.9 to 1.2; ticks 41 to 59 every 2 ticks from 1.2 to 1.6.
					float pitch = 0.6F + (elapsed / 20.0F) * 0.3F;
					world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
						class_3417.field_15045, class_3419.field_15248, 0.3F, pitch);
				} else if (elapsed > 20L && elapsed <= 40L && elapsed % 3L == 0L) {
					float t = (elapsed - 20L) / 20.0F;
					float pitch = 0.9F + t * 0.3F;
					world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
						class_3417.field_14632, class_3419.field_15248, 0.5F, pitch);
				} else if (elapsed > 40L && elapsed < 60L && elapsed % 2L == 0L) {
					// Example for the last ramp: elapsed 50 gives t = 0.5 and pitch 1.2 + 0.5 *
					// 0.4 = 1.4.
					float t = (elapsed - 40L) / 20.0F;
					float pitch = 1.2F + t * 0.4F;
					world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
						class_3417.field_23116, class_3419.field_15248, 0.7F, pitch);
				}
				// --- Charging Particle Visuals End ---
			} 
			else if (elapsed >= 60L) {
				// Ultimate Laser fire
				world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_23117, class_3419.field_15248, 1.0F, 0.8F);
				// The beam runs once, in the first call where elapsed reaches 60, because the
				// charge tag is cleared right after.
				performUltimateLaser(world, player);
				
				// End special state
				setBoolTag(player, "RifleCharging", false);
				// 600 ticks of cooldown; the action bar turns this into 600 / 20 + 1 = 31 seconds
				// at the start.
				setLongTag(player, "SpecialCooldownEnd", now + 600L);
				setLongTag(player, "ChargeStartTime", 0L);
				// Removes the class_1294.field_5909 effect, the same effect startPrecisionCharge
				// applies for 40 ticks.
				player.method_6016(class_1294.field_5909);
			}
		}

		// --- Normal semi-auto firing (rate limited to min 5 ticks) ---
		if (!isReloading && !chargingSpecial && ammo > 0 && player.method_6115() && player.method_6030() == stack) {
			// At most one shot per 5 ticks while the stack is in use; a refilled magazine resets
			// RifleLastShot to 0 so the first shot after reload is never held back.
			if (now - lastShot >= 5L) {
				// Muzzle offset in world direction (slightly right and below)
				class_243 dir = player.method_5828(1.0F).method_1029();
				class_243 up = new class_243(0.0, 1.0, 0.0);
				class_243 right = dir.method_1036(up);
				if (right.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); right = dir.method_1036(up); }
				right = right.method_1029();
				
				// Muzzle offset: slightly in front and right of eye
				class_243 start = player.method_33571().method_1019(dir.method_1021(1.0)).method_1031(0.0, -0.35, 0.0).method_1019(right.method_1021(0.3));

				// Immediate entity collision check at barrel tip to avoid spawning bullets inside mobs
				class_243 playerEye = player.method_33571();
				// Barrel tip is 1.2 ahead, 0.45 down and 0.3 to the side of the eye, a little
				// beyond the bullet start point (1.0 ahead, 0.35 down).
				class_243 barrelPos = player.method_33571()
					.method_1019(dir.method_1021(1.2))
					.method_1031(0.0, -0.45, 0.0)
					.method_1019(right.method_1021(0.3));
				// Box spanning eye to barrel tip grown by 1.5 on every side; a living target here
				// is hit at once instead of letting a bullet start inside or behind it.
				class_238 immediateCheck = new class_238(playerEye, barrelPos).method_1014(1.5);
				List<class_1309> closeEntities = world.method_8390(
					class_1309.class,
					immediateCheck,
					e -> e.method_5805() && e != player && !(e instanceof class_1531)
				);
				if (!closeEntities.isEmpty()) {
					class_1309 closest = null; double best = Double.MAX_VALUE;
					// Picks the candidate whose eye position is nearest the shooter's eye.
					for (class_1309 e : closeEntities) { double d = e.method_33571().method_1022(playerEye); if (d < best) { best = d; closest = e; } }
					if (closest != null) {
						// The blast is centred on the target's method_19538 position; this path
						// still costs one round and stamps the shot time.
						applyBulletAoE(world, player, closest.method_19538());
						// consume ammo, schedule reload if empty
						ammo--;
						// Mirrors the ammo bookkeeping of the bullet path so both paths start a
						// reload when the last round is used.
						setIntTag(player, "RifleAmmo", ammo);
						setLongTag(player, "RifleLastShot", now);
						if (ammo <= 0) {
							setBoolTag(player, "RifleReloading", true);
							setLongTag(player, "RifleReloadStart", now);
							world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14819, class_3419.field_15248, 0.7F, 1.0F);
						}
						// Returning here skips the reload and action-bar steps for this tick, so
						// the bar is refreshed on the next call.
						return;
					}
				}

				// Spawn single-segment visual that advances over ticks so it stays client-visible reliably
				class_3414 shot = (ModSounds.CARBINE_SINGLE_SHOT != null)
					? ModSounds.CARBINE_SINGLE_SHOT
					: class_3417.field_15152.comp_349();
				// Sound plays at the bullet start point; the mod sound is used when present, else
				// the fallback from class_3417.
				world.method_43128(null, start.field_1352, start.field_1351, start.field_1350, shot, class_3419.field_15248, 0.7F, 1.0F);
				// One-element arrays let the repeating lambda change position and counters across
				// runs, since captured locals must stay effectively final.
				final class_243[] pos = new class_243[] { start };
				// 4.5 blocks per tick for at most 13 ticks gives a reach of 58.5 blocks.
				final class_243 step = dir.method_1021(4.5); // blocks per tick
				final int[] life = new int[] { 13 };
				final int[] age = new int[] { 0 }; // ticks since spawn, used for muzzle visual pass
				// The task runs each scheduled tick and ends when the lambda returns true (hit or
				// lifetime over); false keeps it going.
				TaskScheduler.scheduleRepeating(world, run -> {
					class_243 prev = pos[0];
					class_243 next = prev.method_1019(step);
					try {
						// Iron block break particles along the bullet (8 particles)
						for (int i = 0; i < 8; i++) {
							double offsetX = (world.field_9229.method_43058() - 0.5) * 0.05;
							double offsetY = (world.field_9229.method_43058() - 0.5) * 0.05;
							double offsetZ = (world.field_9229.method_43058() - 0.5) * 0.05;
							class_2388 iron = new class_2388(
								class_2398.field_11217,
								class_2246.field_10085.method_9564()
							);
							world.method_65096(iron, prev.field_1352 + offsetX, prev.field_1351 + offsetY, prev.field_1350 + offsetZ, 1, 0.0, 0.0, 0.0, 0.0);
						}
						
						// Particles at bullet tip
						for (int i = 0; i < 2; i++) {
							class_243 tipPos = prev.method_1019(dir.method_1021(0.1));
							world.method_65096(class_2398.field_11215, tipPos.field_1352, tipPos.field_1351, tipPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
						}
						
						// Muzzle flash - sync with bullet spawn (only on first tick)
						if (age[0] == 0) {
							class_243 sideUp = new class_243(0.0, 1.0, 0.0);
							class_243 sideRight = dir.method_1036(sideUp);
							if (sideRight.method_1027() < 1e-06) { sideUp = new class_243(1.0, 0.0, 0.0); sideRight = dir.method_1036(sideUp); }
							sideRight = sideRight.method_1029();
							class_243 barrel = player.method_33571().method_1019(dir.method_1021(1.2)).method_1031(0.0, -0.45, 0.0).method_1019(sideRight.method_1021(0.3));
							// Flash (4 particles)
							for (int i = 0; i < 4; i++) {
								world.method_65096(class_2398.field_11240, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1,
									(world.field_9229.method_43058() - 0.5) * 0.12,
									(world.field_9229.method_43058() - 0.5) * 0.12,
									(world.field_9229.method_43058() - 0.5) * 0.12,
									0.0);
							}
							
							// Secondary effect (2 particles)
							for (int i = 0; i < 2; i++) {
								world.method_65096(class_2398.field_11239, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1,
									(world.field_9229.method_43058() - 0.5) * 0.15,
									(world.field_9229.method_43058() - 0.5) * 0.15,
									(world.field_9229.method_43058() - 0.5) * 0.15,
									0.0);
							}
							
							// Smoke burst (1 particle)
							for (int i = 0; i < 1; i++) {
								world.method_65096(class_2398.field_17430, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
							}
						}
						// Trail particles (only once the bullet is more than 5 blocks from the shooter)
						double distanceFromShooter = prev.method_1022(player.method_33571());
						if (distanceFromShooter > 5.0 && (age[0] % 2 == 0)) {
							class_243 trailPos = prev.method_1020(dir.method_1021(0.2));
							// Trail (light fog, very minimal)
							for (int i = 0; i < 2; i++) {
								world.method_65096(class_2398.field_17430, trailPos.field_1352, trailPos.field_1351, trailPos.field_1350, 1, 0.02, 0.02, 0.02, 0.0);
							}
						}
					} catch (Throwable ignored) {}
					// Expand collision radius when bullet is close to shooter (< 5 blocks)
					double distFromShooter = prev.method_1022(player.method_33571());
					// Bullets near the shooter sweep a wider box so close targets are not missed;
					// e.g. at 3 blocks the segment box grows by 1.0, at 20 blocks by 0.5.
					double collisionRadius = (distFromShooter < 5.0) ? 1.0 : 0.5; // 1.0 radius when close, 0.5 otherwise
					
					class_238 box = new class_238(prev, next).method_1014(collisionRadius);
					List<class_1309> hits = world.method_8390(
						class_1309.class, box,
						e -> e.method_5805() && e != player && !(e instanceof class_1531)
					);
					// Entities are tested before blocks, so within one 4.5-block segment an entity
					// inside the box is hit even if a block lies between.
					if (!hits.isEmpty()) {
						// Impact point is the first listed entity's position, not necessarily the
						// nearest one.
						class_243 impactPos = hits.get(0).method_19538();
						applyBulletAoE(world, player, impactPos);
						return true;
					}
					// Block raycast over the same segment with the shooter as the context entity;
					// a block hit ends the bullet with a blast at the point made from the hit
					// block position.
					class_3965 bhr = world.method_17742(new class_3959(prev, next, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
					if (bhr.method_17783() == class_239.class_240.field_1332) {
						class_243 impactPos = class_243.method_24953(bhr.method_17777());
						applyBulletAoE(world, player, impactPos);
						return true;
					}
					// No hit: advance one segment and count down; after 13 moves life reaches 0
					// and the task ends without a blast.
					pos[0] = next;
					age[0]++;
					life[0]--;
					return life[0] <= 0;
				}, 0, 1);
				// consume ammo after starting bullet
				ammo--;
				// Ammo is written after the bullet task is scheduled, so the last round still
				// flies before the reload starts.
				setIntTag(player, "RifleAmmo", ammo);
				setLongTag(player, "RifleLastShot", now);
				if (ammo <= 0) {
					setBoolTag(player, "RifleReloading", true);
					setLongTag(player, "RifleReloadStart", now);
					world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14819, class_3419.field_15248, 0.7F, 1.0F);
				}
			}
		}

		// --- Reload progression and completion (1.5 s = 30 ticks) ---
		if (isReloading) {
			// Reload timing counts from RifleReloadStart: a sound at exactly 15 ticks and a refill
			// at 30 or more; the exact-15 test plays nothing if this method is not called on that
			// tick.
			long elapsed = now - reloadStart;
			if (elapsed == 15L) {
				world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15134, class_3419.field_15248, 0.7F, 1.0F);
			}
			if (elapsed >= 30L) {
				// Refills the full magazine of 30 regardless of rounds left when the reload began.
				setIntTag(player, "RifleAmmo", 30);
				setBoolTag(player, "RifleReloading", false);
				setLongTag(player, "RifleReloadStart", 0L);
				// reset last shot so firing is allowed immediately
				setLongTag(player, "RifleLastShot", 0L);
			}
		}

		// Build a compact HUD text to show ammo and cooldown (displayed in ActionBar)
		StringBuilder display = new StringBuilder();
		// Ammo bar: ammo is clamped to 0..30, then one filled glyph per round and one dim glyph
		// per missing round, e.g. 12 rounds gives 12 filled and 18 dim.
		if (!isReloading) {
			display.append("§e§l[");
			int filled = Math.max(0, Math.min(30, ammo));
			int empty = Math.max(0, 30 - filled);
			for (int i = 0; i < filled; i++) display.append("\u2588");
			for (int i = 0; i < empty; i++) display.append("§8\u2592");
			display.append("§e§l]");
		} else {
			// Reload percent from elapsed ticks over 30; elapsed 12 gives 40, and values past 30
			// ticks are capped at 100.
			long elapsed = now - reloadStart;
			int percent = (int) (elapsed / 30.0 * 100.0);
			if (percent > 100) percent = 100;
			display = new StringBuilder("§6§lReloading " + percent + "%");
		}

		// Show Special Cooldown or Charging progress
		boolean isCharging = getBoolTag(player, "RifleCharging", false);
		// Re-read after the charge step, so on the tick the beam fires the text already shows the
		// cooldown, not "CHARGING".
		if (isCharging) {
			long chargeStart = getLongTag(player, "ChargeStartTime", now);
			long elapsedC = now - chargeStart;
			int cpercent = (int) (elapsedC / 60.0 * 100.0);
			if (cpercent > 100) cpercent = 100;
			display.append(" §c§l| CHARGING: " + cpercent + "%");
		} else {
			// Tag cooldown in ticks is checked first; only when it has run out is the component's
			// wall-clock precision cooldown shown, rounded up, so 4200 ms left shows 5s.
			long remaining = Math.max(0L, specialEndTick - now);
			if (remaining <= 0 && System.currentTimeMillis() < getRifle(stack).precisionCooldownUntilMs()) {
				long msLeft = getRifle(stack).precisionCooldownUntilMs() - System.currentTimeMillis();
				int secsLeft = (int) Math.ceil(msLeft / 1000.0);
				display.append(" §c§l| Special: " + secsLeft + "s");
			} else if (remaining <= 0) {
				display.append(" §a§l| Special: READY");
			} else {
				// Whole seconds plus one: 600 ticks shows 31s, 20 ticks shows 2s, 19 ticks shows
				// 1s.
				int secondsLeft = (int) (remaining / 20L) + 1;
				display.append(" §c§l| Special: " + secondsLeft + "s");
			}
		}

		// Sends the assembled text with the flag set to true on each call, so the line is
		// refreshed every tick this method runs.
		player.method_7353(class_2561.method_43470(display.toString()), true);
	}
	// Particle budget: per-player counter; spawnLimited stops spawning once a player reaches 200 in one tick
	private static final ConcurrentHashMap<UUID, Integer> PARTICLE_BUDGET = new ConcurrentHashMap<>();
	/**
	 * Tick in which each player's budget was last reset; spawnLimited uses it to clear
	 * PARTICLE_BUDGET lazily on the first spawn of a new tick.
	 */
	private static final ConcurrentHashMap<UUID, Long> PARTICLE_BUDGET_TICK = new ConcurrentHashMap<>();
	private static int getBudget(UUID id) { return PARTICLE_BUDGET.getOrDefault(id, 0); }
	/**
	 * Stored totals are capped at 10000 so repeated adds cannot overflow the int.
	 */
	private static void addBudget(UUID id, int c) { PARTICLE_BUDGET.put(id, Math.min(10000, getBudget(id) + c)); }
	/**
	 * True while the new total stays within 200, e.g. a budget of 195 accepts a request of 5 but
	 * rejects 6; rejection drops the whole request.
	 */
	private static boolean canSpawn(UUID id, int c) { return (getBudget(id) + c) <= 200; }

	// Per-player active bullet cap to avoid too many simultaneous scheduled bullets
	private static final ConcurrentHashMap<UUID, Integer> ACTIVE_BULLET_COUNT = new ConcurrentHashMap<>();
	/**
	 * Live scheduled bullets per shooter; fireBullet refuses to fire at 20, increments stop at 100
	 * and decrements never go below 0.
	 */
	private static int getActiveBullets(UUID id) { return ACTIVE_BULLET_COUNT.getOrDefault(id, 0); }
	private static void incActiveBullets(UUID id) { ACTIVE_BULLET_COUNT.put(id, Math.min(100, getActiveBullets(id) + 1)); }
	private static void decActiveBullets(UUID id) { int v = Math.max(0, getActiveBullets(id) - 1); ACTIVE_BULLET_COUNT.put(id, v); }

	// Hemorrhage tracking (stacks per entity UUID)
	private static final Map<UUID, Integer> HEMO_STACKS = new ConcurrentHashMap<>();
	/**
	 * Tick of the latest stack added per victim; stacks older than 600 ticks are dropped by the
	 * periodic task.
	 */
	private static final Map<UUID, Long> HEMO_LAST_HIT_TICK = new ConcurrentHashMap<>();
	/**
	 * One repeating task id per world, so addHemorrhage can be called often without scheduling
	 * duplicates.
	 */
	private static final Map<class_3218, Integer> HEMO_TASK_ID = new ConcurrentHashMap<>();

	private static int getHemorrhageStacks(UUID id) { return HEMO_STACKS.getOrDefault(id, 0); }
	/**
	 * Adds one stack, capped at 20, and refreshes the last-hit tick, then makes sure the world's
	 * damage task exists.
	 */
	private static void addHemorrhage(class_3218 world, class_1657 owner, class_1309 victim) {
		UUID vid = victim.method_5667();
		int s = Math.min(20, getHemorrhageStacks(vid) + 1);
		HEMO_STACKS.put(vid, s);
		HEMO_LAST_HIT_TICK.put(vid, world.method_8510());
		// ensure per-world repeating task exists
		ensureHemoTask(world);
	}

	/**
	 * The containsKey check and the later put are separate steps, so the task id is recorded only
	 * after scheduling succeeds.
	 */
	private static void ensureHemoTask(class_3218 world) {
		if (HEMO_TASK_ID.containsKey(world)) return;
		int id = TaskScheduler.scheduleRepeating(world, run -> {
			long now = world.method_8510();
			// Iterates a HashMap snapshot so entries can be removed from HEMO_STACKS during the
			// loop.
			for (Map.Entry<UUID, Integer> e : new HashMap<>(HEMO_STACKS).entrySet()) {
				UUID uuid = e.getKey();
				int stacks = e.getValue();
				Long last = HEMO_LAST_HIT_TICK.get(uuid);
				// Stacks expire 600 ticks after the last hit; an entry with no recorded tick is
				// removed at once.
				if (last == null || (now - last) >= 600L) {
					HEMO_STACKS.remove(uuid);
					HEMO_LAST_HIT_TICK.remove(uuid);
					continue;
				}
				// Entities are looked up by UUID in this world only; victims in another world are
				// skipped but stay in the map until they expire.
				class_1297 ent = world.method_66347(uuid);
				if (ent instanceof class_1309 le && le.method_5805()) {
					// Damage grows with stacks, e.g. 8 stacks deal 4.0 per run, and is passed to
					// DamageUtil.safeDamage with a null attacker.
					float dmg = stacks * 0.5F; // 0.5hp per stack
					DamageUtil.safeDamage(world, le, null, dmg);
					// blood particles for heavy stacks
					if (stacks > 5 && run % 20 == 0) {
						try {
							class_243 pos = le.method_19538().method_1031(0.0, le.method_17682() / 2.0F, 0.0);
							safeParticle(world, new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()), pos.field_1352, pos.field_1351, pos.field_1350, 2);
						} catch (Throwable ignored) {}
					}
				}
			}
			// task continues indefinitely
			return false;
		}, 100, 100); // first run after 5s, then every 5s
		HEMO_TASK_ID.put(world, id);
	}

	// Apply AoE effects and damage for a bullet impact
	private static void applyBulletAoE(class_3218 world, class_1657 shooter, class_243 impactPos) {
		// Shared impact handler for ordinary bullets: damages living targets near the point, then
		// draws two smoke clouds; nothing happens if any argument is null.
		if (world == null || shooter == null || impactPos == null) return;
		// AoE around the impact: 10 base damage, falling off with distance
		class_238 damageBox = new class_238(
			impactPos.method_1023(1.5, 1.5, 1.5),
			impactPos.method_1031(1.5, 1.5, 1.5)
		);
		// Candidates are living, not the shooter (compared by UUID) and not class_1531, inside a
		// 3-block cube centred on the impact.
		List<class_1297> nearby = world.method_8333(null, damageBox, e -> e instanceof class_1309 && e.method_5805() && !e.method_5667().equals(shooter.method_5667()) && !(e instanceof class_1531));
		for (class_1297 ent : nearby) {
			if (ent instanceof class_1309 le) {
				// Falloff uses the target's position distance: damage = 10 * (1 - d/6), so d = 0
				// gives 10, d = 1.5 gives 7.5 and d = 3 gives 5; beyond 3 nothing is dealt.
				double d = le.method_19538().method_1022(impactPos);
				if (d <= 3.0) {
					float mult = (float) (1.0 - (d / 6.0)); // linear scaling
					float finalDamage = 10.0F * Math.max(0.0F, mult);
					DamageUtil.safeDamage(world, le, shooter, finalDamage);
					try {
						// Blood splash particles (10)
						class_2388 red = new class_2388(
							class_2398.field_11217,
							class_2246.field_10002.method_9564()
						);
						// Ten red block particles around mid-height of each target that was
						// damaged.
						world.method_65096(red, le.method_23317(), le.method_23323(0.5), le.method_23321(), 10, 0.2, 0.2, 0.2, 0.0);
					} catch (Throwable ignored) {}
				}
			}
		}
		// Area smoke cloud around the impact
		try {
			// A fresh Random per call, independent of the world's random source.
			Random rand = new Random();
			for (int i = 0; i < 25; i++) {
				double rx, ry, rz;
				// Rejection sampling: points drawn in a cube are redrawn until they fall inside a
				// sphere of radius 1.5 (squared 2.25), each given an outward speed of 0.2 times
				// its offset.
				do {
					rx = (rand.nextDouble() * 2.0 - 1.0) * 1.5;
					ry = (rand.nextDouble() * 2.0 - 1.0) * 1.5;
					rz = (rand.nextDouble() * 2.0 - 1.0) * 1.5;
				} while ((rx*rx + ry*ry + rz*rz) > 2.25); // sphere check for natural breathing
				world.method_65096(class_2398.field_17430,
					impactPos.field_1352 + rx,
					impactPos.field_1351 + ry,
					impactPos.field_1350 + rz,
					1, rx*0.2, ry*0.2, rz*0.2, 0.0);
			}
			// Additional cloud for depth
			for (int i = 0; i < 15; i++) {
				double rx, ry, rz;
				do {
					rx = (rand.nextDouble() * 2.0 - 1.0) * 1.0;
					ry = (rand.nextDouble() * 2.0 - 1.0) * 1.0;
					rz = (rand.nextDouble() * 2.0 - 1.0) * 1.0;
				} while ((rx*rx + ry*ry + rz*rz) > 1.0);
				world.method_65096(class_2398.field_11204,
					impactPos.field_1352 + rx,
					impactPos.field_1351 + ry,
					impactPos.field_1350 + rz,
					1, rx*0.2, ry*0.2, rz*0.2, 0.0);
			}
		} catch (Throwable ignored) {}
	}

	// Bullet data structure for manual movement
	private static final class BulletData {
		/**
		 * Per-bullet record for tickHeld's list: position is the current segment start, direction
		 * is a unit vector, and the bullet is dropped once ticksAlive reaches maxTicks.
		 */
		class_243 position;
		class_243 direction;
		double speed; // blocks per tick
		UUID owner;
		int ticksAlive;
		int maxTicks;
	}

	/**
	 * Bullets per shooter UUID; they move only when tickHeld runs for that shooter, so a bullet
	 * waits while tickHeld is not called for that player.
	 */
	private static final Map<UUID, List<BulletData>> ACTIVE_BULLETS = new ConcurrentHashMap<>();

	// Tick bullets: move them, handle hits and cleanup, fire new ones and update the HUD. Called from main loop with each player and the item to check.
	public static void tickHeld(class_3218 world, class_1657 player, class_1799 stack) {
		// Variant of the per-tick routine that moves list-held bullets first, then fires, reloads
		// and draws the bar; unlike tickHeldV2 it does not run the beam charge.
		if (world == null || player == null || stack == null) return;
		UUID pid = player.method_5667();
		long nowTick = world.method_8510();

		// Persistent state
		int ammo = getIntTag(player, "RifleAmmo", 30);
		long lastShot = getLongTag(player, "RifleLastShot", 0L);
		long reloadStart = getLongTag(player, "RifleReloadStart", 0L);
		boolean isReloading = getBoolTag(player, "RifleReloading", false);

		// Component data (Railgun / precision cooldown)
		CrazySlotsComponents.RifleData data = getRifle(stack);
		// Blocks firing during a tag-driven charge or an active precision charge on the stack.
		boolean chargingSpecial = getBoolTag(player, "RifleCharging", false) || data.activePrecision();

		// --- Bullet movement & collision using raycast ---
		List<BulletData> list = ACTIVE_BULLETS.computeIfAbsent(pid, k -> new ArrayList<>());
		// The index only advances when a bullet is kept, because list.remove(i) shifts the next
		// bullet into slot i.
		for (int i = 0; i < list.size(); ) {
			BulletData b = list.get(i);
			// Render minimal trail particles
			try {
				class_2388 iron = new class_2388(class_2398.field_11217, class_2246.field_10085.method_9564());
				world.method_65096(iron, b.position.field_1352, b.position.field_1351, b.position.field_1350, 8, 0.05, 0.05, 0.05, 0.0);
				// Particles at tip
				class_243 tip = b.position.method_1019(b.direction.method_1021(0.1));
				world.method_65096(class_2398.field_11215, tip.field_1352, tip.field_1351, tip.field_1350, 2, 0.0, 0.0, 0.0, 0.0);
				// Trail (only once away from the shooter)
				double distanceFromShooter = b.position.method_1022(player.method_33571());
				if (distanceFromShooter > 5.0 && (b.ticksAlive % 2) == 0) {
					class_243 behind = b.position.method_1020(b.direction.method_1021(0.2));
					for (int s = 0; s < 2; s++) {
						world.method_65096(class_2398.field_17430, behind.field_1352, behind.field_1351, behind.field_1350, 1, 0.02, 0.02, 0.02, 0.0);
					}
				}
				// Muzzle flash (first tick)
				if (b.ticksAlive == 0) {
					class_243 up = new class_243(0.0, 1.0, 0.0);
					class_243 right = b.direction.method_1036(up);
					if (right.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); right = b.direction.method_1036(up); }
					right = right.method_1029();
					class_243 barrel = player.method_33571().method_1019(b.direction.method_1021(1.2)).method_1031(0.0, -0.45, 0.0).method_1019(right.method_1021(0.3));
					for (int j = 0; j < 4; j++) {
						world.method_65096(class_2398.field_11240, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1,
							(world.field_9229.method_43058() - 0.5) * 0.12, (world.field_9229.method_43058() - 0.5) * 0.12, (world.field_9229.method_43058() - 0.5) * 0.12, 0.0);
					}
					for (int k = 0; k < 2; k++) {
						world.method_65096(class_2398.field_11239, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1,
							(world.field_9229.method_43058() - 0.5) * 0.15, (world.field_9229.method_43058() - 0.5) * 0.15, (world.field_9229.method_43058() - 0.5) * 0.15, 0.0);
					}
					for (int m = 0; m < 1; m++) {
						world.method_65096(class_2398.field_17430, barrel.field_1352, barrel.field_1351, barrel.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
					}
				}
			} catch (Throwable ignored) {}
			// Move bullet
			class_243 prev = b.position;
			class_243 movement = b.direction.method_1021(b.speed);
			// One segment of speed blocks along the stored direction, 4.5 for bullets created
			// here.
			class_243 next = prev.method_1019(movement);
			// Check for entity collision with distance-based radius
			double distFromShooter = prev.method_1022(player.method_33571());
			// Same near-shooter widening as tickHeldV2: 1.0 within 5 blocks of the eye, 0.5
			// beyond.
			double collisionRadius = (distFromShooter < 5.0) ? 1.0 : 0.5; // 1.0 radius when close, 0.5 otherwise
			
			class_238 hitbox = new class_238(prev, next).method_1014(collisionRadius);
			// The owner is excluded by UUID rather than by identity.
			List<class_1309> hits = world.method_8390(
				class_1309.class,
				hitbox,
				e -> e.method_5805() && !(e instanceof class_1531) && !e.method_5667().equals(b.owner)
			);
			if (!hits.isEmpty()) {
				// The blast is centred on the segment end, not on the entity, so it can land up to
				// 4.5 blocks past where the bullet met the target box.
				applyBulletAoE(world, player, next);
				list.remove(i);
				continue;
			}
			// Check for block collision
			class_3965 bhr = world.method_17742(new class_3959(
				prev, next,
				class_3959.class_3960.field_17559,
				class_3959.class_242.field_1348,
				player
			));
			// Block hits explode at the point made from the hit block position and remove the
			// bullet.
			if (bhr.method_17783() == class_239.class_240.field_1332) {
				class_243 ip = class_243.method_24953(bhr.method_17777());
				applyBulletAoE(world, player, ip);
				list.remove(i);
				continue;
			}
			// Surviving bullets advance and age; at ticksAlive 13 they are dropped with no blast.
			b.position = next;
			b.ticksAlive++;
			if (b.ticksAlive >= b.maxTicks) {
				list.remove(i);
			} else {
				i++;
			}
		}

		// While the item is being used, spawn a bullet if ammo > 0 and not reloading or charging
		if (player.method_6115() && player.method_6030() == stack && ammo > 0 && !isReloading && !chargingSpecial) {
			// Same 5-tick spacing as tickHeldV2, read from the shared RifleLastShot tag.
			if (nowTick - lastShot >= 5L) {
				// Muzzle offset in world direction (slightly right and below)
				class_243 dir = player.method_5828(1.0F).method_1029();
				class_243 up = new class_243(0.0, 1.0, 0.0);
				class_243 right = dir.method_1036(up);
				if (right.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); right = dir.method_1036(up); }
				right = right.method_1029();
				
				// Muzzle offset: slightly in front and right of eye
				class_243 start = player.method_33571().method_1019(dir.method_1021(1.0)).method_1031(0.0, -0.35, 0.0).method_1019(right.method_1021(0.3));

				// Immediate entity collision check at barrel tip to avoid spawning bullets inside mobs
				class_243 playerEye = player.method_33571();
				class_243 barrelPos = player.method_33571()
					.method_1019(dir.method_1021(1.2))
					.method_1031(0.0, -0.45, 0.0)
					.method_1019(right.method_1021(0.3));
				class_238 immediateCheck = new class_238(playerEye, barrelPos).method_1014(1.5);
				List<class_1309> closeEntities = world.method_8390(
					class_1309.class,
					immediateCheck,
					e -> e.method_5805() && e != player && !(e instanceof class_1531)
				);
				if (!closeEntities.isEmpty()) {
					class_1309 closest = null; double best = Double.MAX_VALUE;
					for (class_1309 e : closeEntities) { double d = e.method_33571().method_1022(playerEye); if (d < best) { best = d; closest = e; } }
					if (closest != null) {
						applyBulletAoE(world, player, closest.method_19538());
						ammo--;
						setIntTag(player, "RifleAmmo", ammo);
						setLongTag(player, "RifleLastShot", nowTick);
						if (ammo <= 0) {
							setBoolTag(player, "RifleReloading", true);
							setLongTag(player, "RifleReloadStart", nowTick);
							world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14819, class_3419.field_15248, 0.7F, 1.0F);
						}
						return;
					}
				}

				// Create bullet data for manual movement
				BulletData b = new BulletData();
				// The new bullet is only added here and first moves on the next call, since this
				// tick's movement loop has already run; its muzzle flash shows on that first move
				// while ticksAlive is 0.
				b.position = start;
				b.direction = dir;
				b.speed = 4.5; // blocks per tick
				b.owner = pid;
				b.ticksAlive = 0;
				b.maxTicks = 13;
				list.add(b);
				
				// Play shooting sound
				class_3414 shot = (ModSounds.CARBINE_SINGLE_SHOT != null)
					? ModSounds.CARBINE_SINGLE_SHOT
					: class_3417.field_15204.comp_349();
				// Falls back to class_3417.field_15204 when the mod sound is null.
				world.method_43128(null, start.field_1352, start.field_1351, start.field_1350, shot, class_3419.field_15248, 0.7F, 1.0F);
				
				// Consume ammo
				ammo--;
				// Same ammo and reload-start bookkeeping as the other firing paths.
				setIntTag(player, "RifleAmmo", ammo);
				setLongTag(player, "RifleLastShot", nowTick);
				if (ammo <= 0) {
					setBoolTag(player, "RifleReloading", true);
					setLongTag(player, "RifleReloadStart", nowTick);
					world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14819, class_3419.field_15248, 0.7F, 1.0F);
				}
			}
		}

		// --- Reload progression and completion ---
		if (isReloading) {
			// Reload timing as in tickHeldV2: sound at exactly 15 ticks, refill at 30.
			long elapsed = nowTick - reloadStart;
			if (elapsed == 15L) {
				world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15134, class_3419.field_15248, 0.7F, 1.0F);
			}
			if (elapsed >= 30L) {
				setIntTag(player, "RifleAmmo", 30);
				setBoolTag(player, "RifleReloading", false);
				setLongTag(player, "RifleReloadStart", 0L);
				setLongTag(player, "RifleLastShot", 0L);
				// Updating the locals lets the bar drawn below show the full magazine in the same
				// tick the reload completes.
				ammo = 30;
				isReloading = false;
			}
		}

		// --- HUD display ---
		StringBuilder display = new StringBuilder();
		if (!isReloading) {
			display.append("§e§l[");
			int filled = Math.max(0, Math.min(30, ammo));
			int empty = Math.max(0, 30 - filled);
			for (int i = 0; i < filled; i++) display.append("\u2588");
			for (int i = 0; i < empty; i++) display.append("§8\u2592");
			display.append("§e§l]");
		} else {
			long elapsed = nowTick - reloadStart;
			int percent = (int) (elapsed / 30.0 * 100.0);
			if (percent > 100) percent = 100;
			display = new StringBuilder("§6§lReloading " + percent + "%");
		}

		// This bar reads only the tag cooldown; the component's precision cooldown is not shown
		// here.
		long cooldownEnd = getLongTag(player, "SpecialCooldownEnd", 0L);
		boolean isChargingHud = getBoolTag(player, "RifleCharging", false);
		if (isChargingHud) {
			long chargeStart = getLongTag(player, "ChargeStartTime", nowTick);
			long elapsedC = nowTick - chargeStart;
			int cpercent = (int) (elapsedC / 60.0 * 100.0);
			if (cpercent > 100) cpercent = 100;
			display.append(" §c§l| CHARGING: " + cpercent + "%");
		} else {
			if (nowTick >= cooldownEnd) {
				display.append(" §a§l| Special: READY");
			} else {
				long remaining = Math.max(0L, cooldownEnd - nowTick);
				// Ticks to seconds plus one, so 600 ticks shows 31s.
				int secondsLeft = (int) (remaining / 20L) + 1;
				display.append(" §c§l| Special: " + secondsLeft + "s");
			}
		}
		player.method_7353(class_2561.method_43470(display.toString()), true);
	}

	// --- Precision shot: charge 2s then tracer + bigger damaged area ---
	// Start the precision shot charge: slow + charging flag. Returns true if charge started.
	public static boolean startPrecisionCharge(class_3218 world, class_1657 player, class_1799 stack) {
		// Starts a 40-tick precision charge if the player passes method_5715, the component holds
		// ammo and its wall-clock cooldown is over; returns false without side effects otherwise.
		if (world == null || player == null || stack == null) return false;
		CrazySlotsComponents.RifleData data = getRifle(stack);
		// Cooldowns on the component are compared in wall-clock milliseconds, while the charge end
		// below uses the player's field_6012 counter.
		long now = System.currentTimeMillis();
		// must be sneaking, have ammo and the cooldown must have ended
		if (!player.method_5715() || data.ammo() <= 0) return false;
		// precisionCooldownUntilMs is set to now + 15000 by performPrecisionShot, so a new charge
		// is refused for 15 seconds after a shot.
		if (now < data.precisionCooldownUntilMs()) return false;
		// set charging (40 ticks) and apply slowness
		int chargeUntil = player.field_6012 + 40;
		// Example: field_6012 at 1000 gives chargingUntilTick 1040, and usageTick fires the shot
		// once field_6012 reaches 1040.
		data = data.startPrecision(chargeUntil);
		stack.method_57379(CrazySlotsComponents.RIFLE_DATA, data);
		// Applies the class_1294.field_5909 effect for the same 40 ticks, amplifier 1;
		// onStoppedUsing and the beam release remove it.
		player.method_6092(new class_1293(class_1294.field_5909, 40, 1, true, false));
		world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14622, class_3419.field_15248, 0.5F, 0.8F);
		return true;
	}

	// Called every tick while using: if charging, update visuals and when charge completes, perform shot.
	public static void usageTick(class_1937 world, class_1657 player, class_1799 stack, int remainingUseTicks) {
		// Returns when world.field_9236 is set, before the cast to class_3218.
		if (world.field_9236) return;
		class_3218 server = (class_3218) world;
		CrazySlotsComponents.RifleData data = getRifle(stack);
		// Does nothing unless a precision charge is active on the stack.
		if (!data.activePrecision()) return;

		// Charging visuals: spiral around the barrel, then a ring that converges forward
		class_243 dir = player.method_5828(1.0F).method_1029();
		// Effects are anchored 0.6 ahead along the look vector and 0.2 below the eye.
		class_243 barrel = player.method_33571().method_1019(dir.method_1021(0.6)).method_1023(0.0, 0.2, 0.0);
		// Build orthonormal basis for spiral plane: u and v
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 u = dir.method_1036(up);
		if (u.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); u = dir.method_1036(up); }
		u = u.method_1029();
		// u and v are the two side axes, so the circles below lie across the firing direction.
		class_243 v = dir.method_1036(u).method_1029();

		// spiral points around dir
		double baseAngle = Math.toRadians(18.0) * player.field_6012;
		// Twelve points on a 0.8-block circle, turning 18 degrees per field_6012 tick.
		for (int i = 0; i < 12; i++) {
			double ang = baseAngle + (i / 12.0) * Math.PI * 2;
			class_243 offset = u.method_1021(Math.cos(ang) * 0.8).method_1019(v.method_1021(Math.sin(ang) * 0.8));
			class_243 p = barrel.method_1019(offset);
			spawnLimited(server, player, class_2398.field_29644, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
		}
		// ring along dir which converges as the charge progresses
		double rem = Math.max(0.0, (data.chargingUntilTick() - player.field_6012));
		// Progress from 0 to 1 over the 40-tick charge: 10 ticks left gives t = 0.75, putting the
		// ring 1.125 ahead with radius 0.475.
		double t = Math.max(0.0, Math.min(1.0, 1.0 - (rem / 40.0))); // 0->1
		double height = t * 1.5;
		double radius = 1.0 - t * 0.7;
		for (int j = 0; j < 8; j++) {
			double ang = baseAngle + (j / 8.0) * Math.PI * 2;
			class_243 ring = u.method_1021(Math.cos(ang) * radius).method_1019(v.method_1021(Math.sin(ang) * radius));
			class_243 p = barrel.method_1019(dir.method_1021(height)).method_1019(ring);
			spawnLimited(server, player, class_2398.field_22246, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
		}

		// subtle charging sound (pitch increases as charge progresses)
		float pitch = (float) (0.8 + t * 0.8);
		// A sound every 5 ticks with pitch 0.8 + 0.8t, e.g. 1.4 at t = 0.75.
		if (player.field_6012 % 5 == 0) {
			server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14703, class_3419.field_15248, 0.5F, pitch);
		}

		// finish charge: when time exceeded perform precision shot
		if (player.field_6012 >= data.chargingUntilTick()) {
			// performPrecisionShot then calls the player's method_6075 once the charge end tick is
			// reached.
			performPrecisionShot(server, player, stack);
			player.method_6075();
		}
	}

	// If explicitly stopped using item while charging, cancel charging and remove slowness (movement released)
	public static void onStoppedUsing(class_3218 world, class_1657 player, class_1799 stack, int remainingUseTicks) {
		// Cancels an active precision charge without firing: the cancelled data is written back to
		// the stack and the effect is removed.
		CrazySlotsComponents.RifleData data = getRifle(stack);
		if (!data.activePrecision()) return;
		// Interrupt charge: do not perform shot
		data = data.cancelPrecision();
		stack.method_57379(CrazySlotsComponents.RIFLE_DATA, data);
		player.method_6016(class_1294.field_5909);
	}

	// Ultimate laser: breaks blocks along the beam, damages everything it passes through
	private static void performUltimateLaser(class_3218 world, class_1657 player) {
		// Fires the beam: finds how far it reaches, breaks blocks on the way, draws it, damages
		// everything near it and adds end effects and sounds; a null world or player skips it all.
		if (world == null || player == null) return;
		
		// Beam starts 0.3 below the eye and runs along the unit look vector for up to 30 blocks.
		class_243 origin = player.method_33571().method_1023(0.0, 0.3, 0.0);
		class_243 direction = player.method_5828(1.0F).method_1029();
		
		// Beam parameters
		final double maxRange = 30.0;
		
		// Build orthonormal basis for beam
		class_243 up = new class_243(0.0, 1.0, 0.0);
		// perpA and perpB are the side axes used to place the spiral rings and particle grid
		// around the beam.
		class_243 perpA = direction.method_1036(up);
		if (perpA.method_1027() < 1e-06) {
			up = new class_243(1.0, 0.0, 0.0);
			perpA = direction.method_1036(up);
		}
		perpA = perpA.method_1029();
		class_243 perpB = direction.method_1036(perpA).method_1029();
		
		// First pass: find maximum beam length before hitting blocks with hardness >= 50
		double endDistance = maxRange;
		// Samples every 0.5 blocks (61 samples over 30 blocks); a cell can be sampled twice, and
		// the second sample sees whatever the first left there.
		for (double dist = 0.0; dist <= maxRange; dist += 0.5) {
			class_243 pos = origin.method_1019(direction.method_1021(dist));
			class_2338 bpos = class_2338.method_49638(pos);
			class_2680 state = world.method_8320(bpos);
			
			// Only cells passing all three state checks count as blocking; the beam stops at the
			// first one that is class_2246.field_9987, has negative hardness or has hardness 50 or
			// more, and endDistance becomes that sample's distance.
			if (!state.method_26215() && world.method_8316(bpos).method_15769() && !state.method_26220(world, bpos).method_1110()) {
				float hardness = state.method_26214(world, bpos);
				boolean isBedrock = state.method_27852(class_2246.field_9987) || hardness < 0.0F;
				if (isBedrock || hardness >= 50.0F) {
					endDistance = dist;
					break;
				}
				// Break blocks that we can
				if (hardness >= 0.0F && hardness < 50.0F) {
					world.method_8651(bpos, true, player);
					try {
						class_2388 fx = new class_2388(
							class_2398.field_11217, state);
						world.method_65096(fx, bpos.method_10263() + 0.5, bpos.method_10264() + 0.5, bpos.method_10260() + 0.5,
							8, 0.2, 0.2, 0.2, 0.01);
					} catch (Throwable ignored) {}
				}
			}
		}
		
		// Beam body with spirals
		int spiralStep = 0;
		
		// Core drawn every 0.125 blocks (up to 241 points over 30 blocks) with 6 still and 4
		// drifting particles each.
		for (double dist = 0.0; dist <= endDistance; dist += 0.125) {
			class_243 center = origin.method_1019(direction.method_1021(dist));
			
			// Main beam particles - dense core
			try {
				for (int i = 0; i < 6; i++) {
					world.method_65096(class_2398.field_22246,
						center.field_1352, center.field_1351, center.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
				}
				
				// Energy particles with small random velocity
				for (int i = 0; i < 4; i++) {
					double vx = (world.field_9229.method_43058() - 0.5) * 0.1;
					double vy = (world.field_9229.method_43058() - 0.5) * 0.1;
					double vz = (world.field_9229.method_43058() - 0.5) * 0.1;
					world.method_65096(class_2398.field_29644,
						center.field_1352, center.field_1351, center.field_1350, 1, vx, vy, vz, 0.0);
				}
			} catch (Throwable ignored) {}
			
			spiralStep++;
			
			// Spiral layer 1 - inner ring
			if ((dist % 0.33) < 0.125) {
				// The modulo test picks roughly one sample per 0.33 blocks: dist 0.375 leaves
				// 0.045 and draws a ring, dist 0.25 does not; each ring has 12 points at radius
				// 1.2, turned 15 degrees per sample.
				double angle1 = Math.toRadians(15.0 * spiralStep);
				for (int i = 0; i < 12; i++) {
					double ang = Math.toRadians(i * 30.0) + angle1;
					class_243 offset = perpA.method_1021(Math.cos(ang) * 1.2)
						.method_1019(perpB.method_1021(Math.sin(ang) * 1.2));
					class_243 p = center.method_1019(offset);
					world.method_65096(class_2398.field_11207, p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
				}
			}
			
			// Spiral layer 2 - outer ring, rotating the other way
			if ((dist % 0.5) < 0.125) {
				// dist % 0.5 below 0.125 selects every fourth sample (0, 0.5, 1.0 and so on); each
				// ring has 8 points at radius 1.8, turning 10 degrees per sample the other way.
				double angle2 = Math.toRadians(-10.0 * spiralStep);
				for (int i = 0; i < 8; i++) {
					double ang = Math.toRadians(i * 45.0) + angle2;
					class_243 offset = perpA.method_1021(Math.cos(ang) * 1.8)
						.method_1019(perpB.method_1021(Math.sin(ang) * 1.8));
					class_243 p = center.method_1019(offset);
					world.method_65096(class_2398.field_22249, p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
				}
			}
		}
		
		// Break a 3x3x3 block area around each point along the beam
		for (double dist = 0.0; dist <= endDistance; dist += 0.3) {
			// Every 0.3 blocks the 27 cells around the sample's cell are tested; any non-empty
			// block with hardness in 0..50 breaks, which widens the tunnel to about three blocks.
			class_243 beamCenter = origin.method_1019(direction.method_1021(dist));
			class_2338 base = class_2338.method_49638(beamCenter);
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						class_2338 bpos = base.method_10069(dx, dy, dz);
						class_2680 state = world.method_8320(bpos);
						
						if (!state.method_26215()) {
							float hardness = state.method_26214(world, bpos);
							boolean isBedrock = state.method_27852(class_2246.field_9987) || hardness < 0.0F;
							// Break or vaporize blocks
							if (!isBedrock && hardness >= 0.0F && hardness < 50.0F) {
								world.method_8651(bpos, true, player);
								try {
									class_2388 fx = new class_2388(
										class_2398.field_11217, state);
									world.method_65096(fx, bpos.method_10263() + 0.5, bpos.method_10264() + 0.5, bpos.method_10260() + 0.5,
										8, 0.2, 0.2, 0.2, 0.01);
								} catch (Throwable ignored) {}
							}
						}
					}
				}
			}
		}
		
		// Continuous particle grid (3x3) along the beam
		for (double dist = 0.0; dist <= endDistance; dist += 0.2) {
			// 3 by 3 grid of particle points spaced 0.5 on the side axes, repeated every 0.2
			// blocks.
			class_243 center = origin.method_1019(direction.method_1021(dist));
			for (int gx = -1; gx <= 1; gx++) {
				for (int gy = -1; gy <= 1; gy++) {
					class_243 pos1 = center.method_1019(perpA.method_1021(gx * 0.5)).method_1019(perpB.method_1021(gy * 0.5));
					world.method_65096(class_2398.field_22246,
						pos1.field_1352, pos1.field_1351, pos1.field_1350, 3, 0.0, 0.0, 0.0, 0.0);
					world.method_65096(class_2398.field_29644,
						pos1.field_1352, pos1.field_1351, pos1.field_1350, 2, 0.0, 0.0, 0.0, 0.0);
					world.method_65096(class_2398.field_11207,
						pos1.field_1352, pos1.field_1351, pos1.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
				}
			}
		}
		
		// Damage all entities hit by beam
		for (double dist = 0.0; dist <= endDistance; dist += 0.5) {
			// Damage boxes are 2 blocks wide every 0.5 blocks, so neighbouring boxes overlap and
			// an entity inside several of them is passed to safeDamage once per box, 200 each
			// time.
			class_243 center = origin.method_1019(direction.method_1021(dist));
			class_238 hit = new class_238(
				center.field_1352 - 1.0, center.field_1351 - 1.0, center.field_1350 - 1.0,
				center.field_1352 + 1.0, center.field_1351 + 1.0, center.field_1350 + 1.0
			);
			List<class_1309> list = world.method_8390(
				class_1309.class, hit,
				e -> e.method_5805() && e != player && !(e instanceof class_1531)
			);
			for (class_1309 v : list) {
				DamageUtil.safeDamage(world, v, player, 200.0F);
				world.method_65096(class_2398.field_22246, v.method_23317(), v.method_23323(0.5), v.method_23321(), 25, 0.2, 0.2, 0.2, 0.0);
			}
		}
		
		// Impact explosion at end point
		class_243 endPos = origin.method_1019(direction.method_1021(endDistance));
		// End effects sit at endDistance, i.e. at the blocking cell's sample or at the full 30
		// blocks.
		world.method_65096(class_2398.field_11221, endPos.field_1352, endPos.field_1351, endPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
		
		// Ending burst
		for (int i = 0; i < 150; i++) {
			// Directions from a random cube point made unit length, each pushed out 0.5 to 1.5
			// blocks from the end point.
			class_243 dir = new class_243(
				world.field_9229.method_43058() * 2.0 - 1.0,
				world.field_9229.method_43058() * 2.0 - 1.0,
				world.field_9229.method_43058() * 2.0 - 1.0
			).method_1029();
			double mag = 0.5 + world.field_9229.method_43058();
			class_243 p = endPos.method_1019(dir.method_1021(mag));
			world.method_65096(class_2398.field_22246,
				p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
		}
		
		// Second shell of 80 particles with the same 0.5 to 1.5 block spread.
		for (int i = 0; i < 80; i++) {
			class_243 dir = new class_243(
				world.field_9229.method_43058() * 2.0 - 1.0,
				world.field_9229.method_43058() * 2.0 - 1.0,
				world.field_9229.method_43058() * 2.0 - 1.0
			).method_1029();
			double mag = 0.5 + world.field_9229.method_43058();
			class_243 p = endPos.method_1019(dir.method_1021(mag));
			world.method_65096(class_2398.field_29644,
				p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
		}
		
		// Audio
		if (ModSounds.CARBINE_LASER_BLAST != null) {
			// The mod's blast sound is used when present; otherwise two class_3417 sounds play at
			// the origin.
			world.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
				ModSounds.CARBINE_LASER_BLAST,
				class_3419.field_15248, 1.0F, 1.0F);
		} else {
			world.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
				class_3417.field_14588,
				class_3419.field_15248, 1.0F, 0.4F);
			world.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
				class_3417.field_14865,
				class_3419.field_15248, 0.8F, 0.6F);
		}
		
		// A sound also plays at the beam's end point.
		world.method_43128(null, endPos.field_1352, endPos.field_1351, endPos.field_1350,
			class_3417.field_14865,
			class_3419.field_15248, 1.0F, 1.0F);
	}

	/**
	 * Fires the charged shot: spends one round, starts the 15-second cooldown, finds an impact up
	 * to 100 blocks away, draws a tracer and deals 50 to 100 damage around the impact.
	 */
	private static void performPrecisionShot(class_3218 world, class_1657 player, class_1799 stack) {
		CrazySlotsComponents.RifleData data = getRifle(stack);
		long now = System.currentTimeMillis();
		// With no ammo it returns before touching the component, so the precision flag stays as it
		// was.
		if (data.ammo() <= 0) return;
		// Ammo and cooldown are written back together; the cooldown is in wall-clock milliseconds.
		data = data.withAmmo(data.ammo() - 1).finishPrecision(now + 15000L); // set 15s cooldown
		stack.method_57379(CrazySlotsComponents.RIFLE_DATA, data);

		// Origin 0.4 below the eye; the end point is 100 blocks along the unit look vector.
		class_243 start = player.method_33571().method_1023(0.0, 0.4, 0.0);
		class_243 dir = player.method_5828(1.0F).method_1029();
		class_243 end = start.method_1019(dir.method_1021(100.0)); // long reach

		// find first block or entity intersection
		class_3965 blockHit = world.method_17742(new class_3959(
			start, end,
			class_3959.class_3960.field_17559,
			class_3959.class_242.field_1348,
			player
		));
		// Entity raycast over the same segment, searching a box 100 blocks around the player's box
		// for living targets other than the player.
		class_3966 entityHit = class_1675.method_18077(
			world, player, start, end, player.method_5829().method_1014(100.0), e -> e instanceof class_1309 && e.method_5805() && e != player
		);

		// Impact choice: the far end by default, the block hit point if one exists, and an
		// entity's centre (position plus half its height) if that is closer; e.g. a block at 20
		// and an entity at 12 give a direct hit on the entity.
		class_243 impact = end;
		double blockDist = Double.MAX_VALUE;
		class_1309 directHitLe = null;
		double entityDist = Double.MAX_VALUE;
		if (blockHit != null && blockHit.method_17783() == class_239.class_240.field_1332) {
			impact = class_243.method_24953(blockHit.method_17777());
			blockDist = start.method_1022(impact);
		}
		if (entityHit != null && entityHit.method_17783() == class_239.class_240.field_1331) {
			class_1297 e = entityHit.method_17782();
			class_243 ep = e.method_19538().method_1031(0.0, e.method_17682() * 0.5, 0.0);
			entityDist = start.method_1022(ep);
			if (entityDist < blockDist) {
				impact = ep;
				if (e instanceof class_1309 le) directHitLe = le;
			}
		}

		// tracer animation along segments
		int steps = Math.max(1, (int) Math.round(start.method_1022(impact) * 8.0));
		// basis vectors for jitter
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 u = dir.method_1036(up);
		if (u.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); u = dir.method_1036(up); }
		u = u.method_1029();
		class_243 w = dir.method_1036(u).method_1029();

		// Eight tracer points per block of flight (12.5 blocks gives 100 steps, a zero distance
		// still gives 1), each asking for six particles through spawnLimited; with the
		// 200-per-tick budget only about the first 33 steps of such a shot are drawn.
		for (int i = 0; i < steps; i++) {
			double tt = (i / (double) steps) * start.method_1022(impact);
			class_243 core = start.method_1019(dir.method_1021(tt));
			// core rail
			spawnLimited(world, player, class_2398.field_11207, 1, core.field_1352, core.field_1351, core.field_1350, 0.0, 0.0, 0.0);
			// energy jitter
			for (int c = 0; c < 3; c++) {
				// Jitter of up to 0.05 along each side axis for the energy particles; the glow
				// below uses up to 0.08.
				double ox = (world.method_8409().method_43058() * 0.1) - 0.05;
				double oy = (world.method_8409().method_43058() * 0.1) - 0.05;
				class_243 p = core.method_1019(u.method_1021(ox)).method_1019(w.method_1021(oy));
				spawnLimited(world, player, class_2398.field_29644, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
			}
			// subtle glow
			for (int c = 0; c < 2; c++) {
				double ox = (world.method_8409().method_43058() * 0.16) - 0.08;
				double oy = (world.method_8409().method_43058() * 0.16) - 0.08;
				class_243 p = core.method_1019(u.method_1021(ox)).method_1019(w.method_1021(oy));
				spawnLimited(world, player, class_2398.field_22246, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
			}
		}

		// Explosion / large damage area with stronger falloff
		double radius = 3.5;
		// Victims lie in a 7-block cube around the impact; only the shooter is excluded here, so
		// class_1531 entities are included.
		List<class_1309> victims = world.method_8390(
			class_1309.class,
			new class_238(impact.field_1352 - radius, impact.field_1351 - radius, impact.field_1350 - radius, impact.field_1352 + radius, impact.field_1351 + radius, impact.field_1350 + radius),
			e -> e.method_5805() && e != player
		);
		for (class_1309 v : victims) {
			// Damage is 100 - 14.3d clamped to 50..100, measured from the victim's centre: d = 0
			// gives 100, d = 2 gives 71.4, d = 3.5 gives 50.
			double d = v.method_19538().method_1031(0.0, v.method_17682() * 0.5, 0.0).method_1022(impact);
			// 100 at impact -> 50 at rim
			float amt = (float) Math.max(50.0, Math.min(100.0, 100.0 - (d * 14.3)));
			// A direct-hit entity always takes the full 100, whatever its distance.
			if (directHitLe != null && v.method_5667().equals(directHitLe.method_5667())) amt = 100.0F;
			DamageUtil.safeDamage(world, v, player, amt);
		}

		// impact visuals (expanded burst)
		spawnLimited(world, player, class_2398.field_11221, 1, impact.field_1352, impact.field_1351, impact.field_1350, 0.0, 0.0, 0.0);
		// first burst
		for (int i = 0; i < 80; i++) {
			// Burst points lie in random directions at up to 0.8 blocks, the second burst at up to
			// 0.6; both draw from the same per-player budget the tracer has just used.
			double ax = (world.method_8409().method_43058() * 2.0 - 1.0);
			double ay = (world.method_8409().method_43058() * 2.0 - 1.0);
			double az = (world.method_8409().method_43058() * 2.0 - 1.0);
			class_243 off = new class_243(ax, ay, az).method_1029().method_1021(world.method_8409().method_43058() * 0.8);
			class_243 p = impact.method_1019(off);
			spawnLimited(world, player, class_2398.field_11239, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
		}
		// second, tighter burst
		for (int i = 0; i < 60; i++) {
			double ax = (world.method_8409().method_43058() * 2.0 - 1.0);
			double ay = (world.method_8409().method_43058() * 2.0 - 1.0);
			double az = (world.method_8409().method_43058() * 2.0 - 1.0);
			class_243 p = impact.method_1019(new class_243(ax, ay, az).method_1029().method_1021(world.method_8409().method_43058() * 0.6));
			spawnLimited(world, player, class_2398.field_11240, 1, p.field_1352, p.field_1351, p.field_1350, 0.0, 0.0, 0.0);
		}
		// Counts of 40 and 20 are checked against the remaining budget as a whole; if either does
		// not fit, that whole request is skipped.
		spawnLimited(world, player, class_2398.field_29644, 40, impact.field_1352, impact.field_1351, impact.field_1350, 0.0, 0.0, 0.0);
		spawnLimited(world, player, class_2398.field_22246, 20, impact.field_1352, impact.field_1351, impact.field_1350, 0.0, 0.0, 0.0);
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14956, class_3419.field_15248, 0.7F, 1.0F);
		world.method_43128(null, impact.field_1352, impact.field_1351, impact.field_1350, class_3417.field_14588, class_3419.field_15248, 0.8F, 1.0F);
		world.method_60511(null, impact.field_1352, impact.field_1351, impact.field_1350, class_3417.field_15152, class_3419.field_15248, 0.8F, 1.0F);
	}

	// Fire a rifle bullet
	public static boolean fireBullet(class_3218 world, class_1657 player, class_1799 stack, boolean precision) {
		// Component-driven shot: returns false without firing when arguments are null, on the
		// world.field_9236 side, within 5 ticks of the last shot, with no ammo or with 20 bullets
		// already live; otherwise it spends a round and returns true.
		if (world == null || player == null || stack == null) return false;
		if (world.field_9236) return false;
		CrazySlotsComponents.RifleData data = getRifle(stack);
		// Spacing uses the stack's lastShotTick in world ticks, independent of the RifleLastShot
		// tag used by the tick methods.
		long nowTick = world.method_8510();
		// short cooldown (5 ticks)
		if (nowTick - data.lastShotTick() < 5L) return false;
		if (data.ammo() <= 0) return false;
		// Enforce active bullet cap to avoid overloading scheduler
		if (getActiveBullets(player.method_5667()) >= 20) return false;
		// Spend one bullet
		data = data.withAmmo(data.ammo() - 1).withLastShotTick(nowTick);
		// The round and shot tick are written before any hit test, so an immediate point-blank hit
		// also costs a round.
		stack.method_57379(CrazySlotsComponents.RIFLE_DATA, data);

		// Muzzle offset in world direction (slightly right and below)
		class_243 dir = player.method_5828(1.0F).method_1029();
		// Side vector for the muzzle and barrel offsets, with the x axis used instead of the y
		// axis when the look is vertical.
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 right = dir.method_1036(up);
		if (right.method_1027() < 1e-06) { up = new class_243(1.0, 0.0, 0.0); right = dir.method_1036(up); }
		right = right.method_1029();
		
		// Muzzle offset: slightly in front and right of eye
		class_243 start = player.method_33571().method_1019(dir.method_1021(1.0)).method_1031(0.0, -0.35, 0.0).method_1019(right.method_1021(0.3));

		// Immediate entity collision check at barrel tip to avoid spawning bullets inside mobs
		class_243 playerEye = player.method_33571();
		// Barrel tip at 1.2 ahead, 0.45 down, 0.3 to the side, matching the tick methods'
		// point-blank check.
		class_243 barrelPos = player.method_33571()
			.method_1019(dir.method_1021(1.2))
			.method_1031(0.0, -0.45, 0.0)
			.method_1019(right.method_1021(0.3));
		// Eye-to-barrel box grown by 1.5; the nearest living non-class_1531 target by eye distance
		// is hit at once.
		class_238 immediateCheck = new class_238(playerEye, barrelPos).method_1014(1.5);
		List<class_1309> closeEntities = world.method_8390(
			class_1309.class,
			immediateCheck,
			e -> e.method_5805() && e != player && !(e instanceof class_1531)
		);
		// This path returns before incActiveBullets, so the live-bullet count is unchanged.
		if (!closeEntities.isEmpty()) {
			// Hit entity immediately
			class_1309 closest = null;
			double best = Double.MAX_VALUE;
			for (class_1309 e : closeEntities) {
				double d = e.method_33571().method_1022(playerEye);
				if (d < best) { best = d; closest = e; }
			}
			if (closest != null) {
				applyBulletAoE(world, player, closest.method_19538());
				return true;
			}
		}

		// Muzzle flash particle emission
		try {
			// Muzzle flash spawned here through spawnLimited; counts 4, 2 and 1 come out of the
			// player's per-tick budget.
			class_243 up2 = new class_243(0.0, 1.0, 0.0);
			class_243 right2 = dir.method_1036(up2);
			if (right2.method_1027() < 1e-06) { up2 = new class_243(1.0, 0.0, 0.0); right2 = dir.method_1036(up2); }
			right2 = right2.method_1029();
			class_243 barrel = player.method_33571().method_1019(dir.method_1021(1.2)).method_1031(0.0, -0.45, 0.0).method_1019(right2.method_1021(0.3));
			spawnLimited(world, player, class_2398.field_11240, 4, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.12, 0.12, 0.12);
			spawnLimited(world, player, class_2398.field_11239, 2, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.15, 0.15, 0.15);
			spawnLimited(world, player, class_2398.field_17430, 1, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.0, 0.0, 0.0);
		} catch (Throwable ignored) {}
		// Mod sound when present, otherwise the class_3417 fallback.
		class_3414 shot = (ModSounds.CARBINE_SINGLE_SHOT != null)
			? ModSounds.CARBINE_SINGLE_SHOT
			: class_3417.field_15152.comp_349();
		world.method_43128(null, start.field_1352, start.field_1351, start.field_1350, shot, class_3419.field_15248, 0.7F, 1.0F);
		
		// Camera recoil - nudge view upward slightly and back down
		try {
			// Recoil lowers the pitch value by 0.5 now and one tick later sets it back to the
			// captured value, so any look change made in that tick is replaced.
			float originalPitch = player.method_36455();
			// Nudge up
			player.method_36457(originalPitch - 0.5F);
			// Schedule snap back after 1 tick
			TaskScheduler.schedule(world, () -> {
				player.method_36457(originalPitch);
			}, 1);
		} catch (Throwable ignored) {}
		// Same mutable single-slot holders as tickHeldV2 so the repeating lambda can move the
		// bullet; reach is again 13 * 4.5 = 58.5 blocks.
		final class_243[] pos = new class_243[] { start };
		final class_243 step = dir.method_1021(4.5); // blocks per tick
		final int[] life = new int[] { 13 };
		final UUID shooterId = player.method_5667();
		// Counted before scheduling; each of the three ways the task ends (block hit, entity hit,
		// lifetime over) calls decActiveBullets once, keeping the count balanced.
		incActiveBullets(shooterId);
		TaskScheduler.scheduleRepeating(world, run -> {
			class_243 prev = pos[0];
			class_243 next = prev.method_1019(step);
			try {
				// Iron block particles along the bullet
				class_2388 iron = new class_2388(class_2398.field_11217, class_2246.field_10085.method_9564());
				spawnLimited(world, player, iron, 8, prev.field_1352, prev.field_1351, prev.field_1350, 0.05, 0.05, 0.05);
				// particles at tip
				class_243 tip = prev.method_1019(dir.method_1021(0.1));
				spawnLimited(world, player, class_2398.field_11215, 2, tip.field_1352, tip.field_1351, tip.field_1350, 0.0, 0.0, 0.0);
				// faint trail only once away from the shooter
				double distanceFromShooter = prev.method_1022(player.method_33571());
				// Trail only beyond 5 blocks and when life is odd, i.e. on the 1st, 3rd, 5th run
				// and so on, since life starts at 13.
				if (distanceFromShooter > 5.0 && (life[0] % 2) == 1) {
					class_243 behind = prev.method_1020(dir.method_1021(0.2));
					spawnLimited(world, player, class_2398.field_17430, 2, behind.field_1352, behind.field_1351, behind.field_1350, 0.02, 0.02, 0.02);
				}

				// muzzle flash on first segment only
				if (life[0] == 13) {
					// life is 13 only on the first run, so this flash is drawn once, in the tick
					// the bullet starts moving.
					class_243 sideUp = new class_243(0.0, 1.0, 0.0);
					class_243 sideRight = dir.method_1036(sideUp);
					if (sideRight.method_1027() < 1e-06) { sideUp = new class_243(1.0, 0.0, 0.0); sideRight = dir.method_1036(sideUp); }
					sideRight = sideRight.method_1029();
					class_243 barrel = player.method_33571().method_1019(dir.method_1021(1.2)).method_1031(0.0, -0.45, 0.0).method_1019(sideRight.method_1021(0.3));
					spawnLimited(world, player, class_2398.field_11240, 4, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.12, 0.12, 0.12);
					spawnLimited(world, player, class_2398.field_11239, 2, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.15, 0.15, 0.15);
					spawnLimited(world, player, class_2398.field_17430, 1, barrel.field_1352, barrel.field_1351, barrel.field_1350, 0.0, 0.0, 0.0);
				}
			} catch (Throwable ignored) {}
			// Raycast per segment: if block hit, stop early and explode at impact
			class_3965 bhr = world.method_17742(new class_3959(
				prev, next,
				class_3959.class_3960.field_17559,
				class_3959.class_242.field_1348,
				player
			));
			// Here the block test comes before the entity test, so a block in the segment stops
			// the bullet even if an entity is also in the box.
			if (bhr.method_17783() == class_239.class_240.field_1332) {
				class_243 ip = class_243.method_24953(bhr.method_17777());
				applyBulletAoE(world, player, ip);
				decActiveBullets(shooterId);
				return true;
			}
			// Entity collision with distance-based radius
			double distFromShooter = prev.method_1022(player.method_33571());
			// Same near-shooter widening: 1.0 within 5 blocks of the eye, 0.5 beyond.
			double collisionRadius = (distFromShooter < 5.0) ? 1.0 : 0.5; // 1.0 radius when close, 0.5 otherwise
			class_238 segBox = new class_238(prev, next).method_1014(collisionRadius);
			List<class_1309> victims = world.method_8390(
				class_1309.class,
				segBox,
				e -> e.method_5805() && e != player && !(e instanceof class_1531)
			);
			// Entity hit blasts at the segment end point.
			if (!victims.isEmpty()) {
				applyBulletAoE(world, player, next);
				decActiveBullets(shooterId);
				return true;
			}
			pos[0] = next;
			life[0]--;
			// After 13 moves the bullet ends without a blast.
			boolean done = life[0] <= 0;
			if (done) decActiveBullets(shooterId);
			return done;
		}, 0, 1);
		return true;
	}

	// Rifle specials
	// Try to fire sniper bullet to create necrotic zone.
	public static boolean tryNecroticZone(class_3218 world, class_1657 player, class_1799 stack) {
		// Fires a slow projectile that spawns a necrotic zone where it hits; one round is spent
		// before the projectile exists, and there is no cooldown check here.
		if (world == null || player == null || stack == null) return false;
		CrazySlotsComponents.RifleData data = getRifle(stack);
		if (data.ammo() <= 0) return false;
		// consume one ammo
		data = data.withAmmo(data.ammo() - 1);
		// The updated component is written before any effects, so the round is gone even if a
		// later step fails.
		stack.method_57379(CrazySlotsComponents.RIFLE_DATA, data);

		// Launch point 0.4 below the eye; the projectile moves 5 blocks per tick along the unit
		// look vector.
		class_243 start = player.method_33571().method_1023(0.0, 0.4, 0.0);
		class_243 dir = player.method_5828(1.0F).method_1029();
		class_243 vel = dir.method_1021(5.0);

		// Muzzle flash effect
		try {
			// Flash drawn 1.2 blocks ahead of the launch point.
			class_243 chest = player.method_33571().method_1023(0.0, 0.4, 0.0);
			class_243 tip = chest.method_1019(dir.method_1021(1.2));
			spawnLimited(world, player, class_2398.field_11240, 3, tip.field_1352, tip.field_1351, tip.field_1350, 0.02, 0.02, 0.02);
			spawnLimited(world, player, class_2398.field_11251, 2, tip.field_1352, tip.field_1351, tip.field_1350, 0.02, 0.02, 0.02);
			world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15152, class_3419.field_15248, 0.7F, 1.8F);
		} catch (Throwable ignored) {}

		// spawn an armor stand as the bullet entity and tag it
		class_1531 bullet = new class_1531(world, start.field_1352, start.field_1351, start.field_1350);
		// Three flags set on the class_1531 before it is added to the world; it serves only as a
		// moving marker whose position the task sets each tick.
		bullet.method_5648(true);
		bullet.method_5875(true);
		bullet.method_5684(true);
		// tag it for tracking
		bullet.method_5780("CARBINE_BULLET");
		// Tags mark the entity and record the shooter's UUID as text after the "CARBINE_OWNER_"
		// prefix.
		bullet.method_5780("CARBINE_OWNER_" + player.method_5667().toString());
		world.method_8649(bullet);

		// initial shot feedback
		world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15152, class_3419.field_15248, 0.7F, 0.6F);

		// Up to 120 moves of 5 blocks, a 600-block reach, before it is discarded with no zone.
		final int[] life = new int[] { 120 };
		TaskScheduler.scheduleRepeating(world, run -> {
			// Stops once the marker has been removed by method_31472 or no longer passes
			// method_5805.
			if (bullet == null || bullet.method_31481() || !bullet.method_5805()) return true;
			double oldX = bullet.method_23317(); double oldY = bullet.method_23318(); double oldZ = bullet.method_23321();
			double newX = oldX + vel.field_1352; double newY = oldY + vel.field_1351; double newZ = oldZ + vel.field_1350;
			bullet.method_23327(newX, newY, newZ);
			// spawn subtle trail dots
			try {
				spawnLimited(world, player, class_2398.field_11240, 2, newX, newY, newZ, 0.0, 0.0, 0.0);
			} catch (Throwable ignored) {}

			// hit detection: living entities near the bullet (other than the shooter and the bullet itself)
			List<class_1309> nearby = world.method_8390(class_1309.class, bullet.method_5829().method_1014(0.6), e -> e.method_5805());
			// Targets are living entities in the marker's box grown by 0.6, skipping the shooter
			// and the marker; the first one found triggers the zone at the marker's new position.
			for (class_1309 target : nearby) {
				if (target == player || target == bullet) continue;
				// explode necrotic zone at impact point
				createNecroticZone(world, player, new class_243(newX, newY, newZ));
				bullet.method_31472();
				return true;
			}
			// collision with blocks
			class_3965 bhr = world.method_17742(new class_3959(new class_243(oldX, oldY, oldZ), new class_243(newX, newY, newZ), class_3959.class_3960.field_17559, class_3959.class_242.field_1348, bullet));
			// Block raycast from the old to the new position with the marker as context; a block
			// hit puts the zone at the point made from that block position.
			if (bhr.method_17783() == class_239.class_240.field_1332) {
				createNecroticZone(world, player, class_243.method_24953(bhr.method_17777()));
				bullet.method_31472();
				return true;
			}
			// Lifetime over: the marker is removed without a zone.
			life[0]--;
			if (life[0] <= 0) {
				bullet.method_31472();
				return true;
			}
			return false;
		}, 0, 1);
		return true;
	}

	// Creates a necrotic zone at `center`: visual burst, lingering cloud, converted ground and 200 ticks of damage.
	private static void createNecroticZone(class_3218 world, class_1657 shooter, class_243 center) {
		// Builds the zone: particle burst, a lingering cloud, temporary conversion of nearby
		// ground and 200 ticks of periodic damage; a null argument skips it all.
		if (world == null || shooter == null || center == null) return;
		// dramatic burst particles
		try {
			// safeParticle caps any request at 50, so this burst of 100 spawns at most 50.
			safeParticle(world, class_2398.field_22247, center.field_1352, center.field_1351, center.field_1350, 100);
		} catch (Throwable ignored) {}

		// The cloud is set up with 5.0F, 0, 200, the shooter and a particle type before being
		// added to the world; failures are swallowed and the rest of the zone still runs.
		try {
			// lingering cloud
			class_1295 cloud = new class_1295(world, center.field_1352, center.field_1351, center.field_1350);
			cloud.method_5603(5.0F);
			cloud.method_5595(0);
			cloud.method_5604(200);
			cloud.method_5607(shooter);
			cloud.method_5608(class_2398.field_22246);
			world.method_8649(cloud);
		} catch (Throwable ignored) {}

		// ground conversions: convert nearby grass and dirt blocks, restore them after 600 ticks
		final int r = 5;
		// changed lists converted cells and originals maps each to its prior state, so the restore
		// task puts back exactly what was replaced.
		final List<class_2338> changed = new ArrayList<>();
		final Map<class_2338, class_2680> originals = new HashMap<>();
		// Bounds are the integer cell of the centre plus or minus 5 on each axis, an 11-block cube
		// scanned below.
		int minX = class_3532.method_15357(center.field_1352) - r;
		int maxX = class_3532.method_15357(center.field_1352) + r;
		int minY = class_3532.method_15357(center.field_1351) - r;
		int maxY = class_3532.method_15357(center.field_1351) + r;
		int minZ = class_3532.method_15357(center.field_1350) - r;
		int maxZ = class_3532.method_15357(center.field_1350) + r;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					double dx = x + 0.5 - center.field_1352;
					double dy = y + 0.5 - center.field_1351;
					double dz = z + 0.5 - center.field_1350;
					// Keeps cells whose centre lies within 5 blocks, i.e. a squared distance up to
					// 25.
					if (dx*dx + dy*dy + dz*dz <= r*r) {
						class_2338 bp = new class_2338(x, y, z);
						class_2680 state = world.method_8320(bp);
						// Only class_2246.field_10219 and class_2246.field_10566 blocks are
						// replaced, both with class_2246.field_10515.
						if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)) {
							originals.put(bp, state);
							world.method_8501(bp, class_2246.field_10515.method_9564());
							changed.add(bp);
						}
					}
				}
			}
		}
		// schedule restore after 600 ticks
		TaskScheduler.schedule(world, () -> {
			// After 600 ticks each recorded cell is set back to its saved state, whatever occupies
			// it then.
			for (class_2338 bp : changed) {
				class_2680 prev = originals.get(bp);
				if (prev != null) world.method_8501(bp, prev);
			}
		}, 600);

		// continuous effect for 200 ticks: damage and debuffs applied every 20 ticks (1s)
		final int[] ticks = new int[] { 200 };
		// Runs every tick for 200 runs, then returns true once the counter reaches 0.
		TaskScheduler.scheduleRepeating(world, run -> {
			if (ticks[0] <= 0) return true;
			// particles around the edge
			try {
				// Twenty particles on a 5-block circle at the centre's height mark the edge each
				// tick.
				for (int i = 0; i < 20; i++) {
					double ang = (i / 20.0) * Math.PI * 2;
					double x = center.field_1352 + Math.cos(ang) * r;
					double z = center.field_1350 + Math.sin(ang) * r;
					safeParticle(world, class_2398.field_22246, x, center.field_1351, z, 1);
				}
			} catch (Throwable ignored) {}
			// every 20 ticks (1 second) apply 8 damage and a status effect
			if (ticks[0] % 20 == 0) {
				// Damage applies when the counter is a multiple of 20 (200, 180 down to 20), i.e.
				// 10 pulses of 8 for 80 in total; the victim box is a cube, so corners beyond the
				// 5-block circle are hit too.
				List<class_1309> victims = world.method_8390(class_1309.class, new class_238(center.field_1352 - r, center.field_1351 - r, center.field_1350 - r, center.field_1352 + r, center.field_1351 + r, center.field_1350 + r), e -> e.method_5805() && e != shooter);
				for (class_1309 v : victims) {
					DamageUtil.safeDamage(world, v, shooter, 8.0F);
					// Each pulse also gives the class_1294.field_5920 effect for 40 ticks,
					// amplifier 1.
					try { v.method_6092(new class_1293(class_1294.field_5920, 40, 1, true, true)); } catch (Throwable ignored) {}
				}
			}
			ticks[0]--;
			return false;
		}, 0, 1);
	}

	// Per-player particle wrapper that limits total particles spawned and avoids spawning particles
	// directly in front of the player's camera (which obscures view).
	private static void spawnLimited(class_3218 world, class_1657 player, class_2394 effect, int count, double x, double y, double z, double dx, double dy, double dz) {
		// Drops the request when the player is null, fails method_5805 or is removed by
		// method_31481, so budgets are only kept for live players.
		if (world == null) return;
		if (!(world instanceof class_3218)) return;
		if (player == null || !player.method_5805() || player.method_31481()) return;
		UUID id = player.method_5667();
		// put returns the tick stored before; if it differs from now (or nothing was stored) the
		// budget is cleared, e.g. a stored 500 at now 501 starts counting from 0 again.
		if (!Long.valueOf(world.method_8510()).equals(PARTICLE_BUDGET_TICK.put(id, world.method_8510()))) PARTICLE_BUDGET.remove(id);
		// Requests that would push the tick's total past 200 are skipped entirely, not trimmed.
		if (!canSpawn(id, count)) return;
		// avoid spawning particles directly in front of camera
		try {
			// Camera check: points within 3 blocks of the eye whose direction has a method_1026
			// value above 0.5 with the look vector are moved down to the player's method_23318
			// height; x and z stay.
			class_243 eye = player.method_33571();
			class_243 forward = player.method_5828(1.0F).method_1029();
			class_243 place = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
			double distance = place.method_1033();
			// if particle is within 3 blocks and is in front of the player's eye, lower it to feet level
			if (distance > 0.0001) {
				class_243 dir = place.method_1029();
				if (distance <= 3.0 && forward.method_1026(dir) > 0.5) {
					// move particle to player's feet to avoid covering view
					y = player.method_23318();
				}
			}
		} catch (Throwable ignored) {}
		// best-effort spawn
		try { safeParticle(world, effect, x, y, z, count, dx, dy, dz, 0.0D); } catch (Throwable ignored) {}
		// The full requested count is charged after the spawn attempt, even though safeParticle
		// spawns at most 50 and even if the spawn threw.
		addBudget(id, count);
	}

	// Currently only checks whether a reload is already in progress
	public static void startReload(class_3218 world, class_1657 player, class_1799 stack) {
		CrazySlotsComponents.RifleData data = getRifle(stack);
		long now = System.currentTimeMillis();
		if (data.reloadingUntilMs() > now) return;
	}

	// Utility helpers
	private static CrazySlotsComponents.RifleData getRifle(class_1799 stack) {
		// Falls back to RifleData.DEFAULT when the stack is null or has no RIFLE_DATA component,
		// so the callers here read fields without a null check.
		return stack != null && stack.method_57826(CrazySlotsComponents.RIFLE_DATA) ? stack.method_58694(CrazySlotsComponents.RIFLE_DATA) : CrazySlotsComponents.RifleData.DEFAULT;
	}

	// Spawns particles on a server world; if a player looks at a spot within 3 blocks, the particles are moved behind that player
	private static void safeParticle(class_1937 world, class_2394 particle, double x, double y, double z, int count) {
		// Only acts on a class_3218 world; each player in method_18456 is checked in turn and the
		// first one looking within 3 blocks of the point moves it.
		if (world instanceof class_3218 sw) {
			try {
				for (class_1657 viewer : sw.method_18456()) {
					class_243 eye = viewer.method_33571();
					class_243 forward = viewer.method_5828(1.0F).method_1029();
					class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
					double dist = to.method_1033();
					// Skips viewers for whom the point sits on the eye (distance 0.0001 or less)
					// or more than 3 blocks away.
					if (!(dist > 0.0001) || !(dist <= 3.0)) continue;
					class_243 dir = to.method_1029();
					if (forward.method_1026(dir) > 0.5) {
						// Point is moved one block behind the viewer horizontally at the viewer's
						// method_23318 height; e.g. a viewer at x 10 facing along +x puts it at x
						// 9.
						x = viewer.method_23317() - forward.field_1352 * 1.0;
						y = viewer.method_23318();
						z = viewer.method_23321() - forward.field_1350 * 1.0;
						break;
					}
				}
				// Always spawns with a spread of 0.3, speed 0.01 and at most 50 particles;
				// exceptions are swallowed.
				sw.method_65096(particle, x, y, z, Math.min(count, 50), 0.3, 0.3, 0.3, 0.01);
			} catch (Exception ignored) {}
		}
	}

	// Spread and speed arguments are ignored; the fixed spread of the six-argument form is used
	private static void safeParticle(class_1937 world, class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		safeParticle(world, particle, x, y, z, count);
	}

	/**
	 * Returns the living entity other than the player with the smallest method_5858 value inside
	 * the player's box grown by range, or null if there is none; box corners reach farther than
	 * range.
	 */
	private static class_1309 getNearestTarget(class_3218 world, class_1657 player, double range) {
		List<class_1309> list = world.method_8390(class_1309.class,
				player.method_5829().method_1014(range), e -> e.method_5805() && e != player);
		class_1309 best = null; double bestDist = Double.MAX_VALUE;
		for (class_1309 e : list) {
			double d = player.method_5858(e);
			if (d < bestDist) { best = e; bestDist = d; }
		}
		return best;
	}

	/**
	 * Finds living entities whose eye lies near a ray: candidates come from the player's box grown
	 * by maxDist, sorted nearest-first from start.
	 */
	private static List<class_1309> getEntitiesAlongRay(class_3218 world, class_1657 player, class_243 start, class_243 dir, double maxDist, int maxPierce) {
		// approximate: get entities near any point along the ray
		List<class_1309> candidates = world.method_8390(class_1309.class,
				player.method_5829().method_1014(maxDist), e -> e.method_5805() && e != player);
		List<class_1309> hits = new ArrayList<>();
		// Normalising makes the projection below a distance in blocks, so it can be compared with
		// maxDist.
		dir = dir.method_1029();
		// sort candidates by distance from start
		candidates.sort((a, b) -> Double.compare(a.method_5649(start.field_1352, start.field_1351, start.field_1350), b.method_5649(start.field_1352, start.field_1351, start.field_1350)));
		// Sorting first means that when maxPierce cuts the list short, the nearest qualifying
		// entities are the ones kept.
		for (class_1309 e : candidates) {
			class_243 to = e.method_33571().method_1020(start);
			// Projection of the eye onto the ray; entities behind the start (t < 0) or past
			// maxDist are skipped.
			double t = to.method_1026(dir);
			if (t < 0.0 || t > maxDist) continue; // behind or beyond
			// distance from ray
			double distance = distancePointToRay(e.method_33571(), start, dir);
			// A target counts when its eye lies within 1 block of the ray; e.g. 5 ahead and 0.5
			// off gives t = 5 and distance 0.5, a hit.
			if (distance <= 1.0) { // hitbox approx
				hits.add(e);
				if (hits.size() >= maxPierce) break;
			}
		}
		return hits;
	}

	/**
	 * Distance from a point to a ray with a unit dir: for origin (0,0,0) and dir (1,0,0), point
	 * (3,4,0) gives 4 and point (-3,4,0), which lies behind, gives its distance 5 to the origin.
	 */
	private static double distancePointToRay(class_243 point, class_243 origin, class_243 dir) {
		class_243 diff = point.method_1020(origin);
		double t = diff.method_1026(dir);
		if (t < 0.0) return diff.method_1033();
		class_243 closest = origin.method_1019(dir.method_1021(t));
		return point.method_1022(closest);
	}

	/**
	 * Breaks blocks in an upright cylinder: floor and ceil bounds enclose it, cells are kept when
	 * their centre is within radius horizontally and within the y range, and non-empty blocks with
	 * hardness from 0 up to hardnessThreshold are broken.
	 */
	private static void breakBlocksInCylinder(class_3218 world, class_1657 player, class_243 center, double radius, double halfHeight, float hardnessThreshold) {
		int minX = (int) Math.floor(center.field_1352 - radius);
		int maxX = (int) Math.ceil(center.field_1352 + radius);
		int minY = (int) Math.floor(center.field_1351 - halfHeight);
		int maxY = (int) Math.ceil(center.field_1351 + halfHeight);
		int minZ = (int) Math.floor(center.field_1350 - radius);
		int maxZ = (int) Math.ceil(center.field_1350 + radius);
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					double dx = x + 0.5 - center.field_1352;
					double dz = z + 0.5 - center.field_1350;
					// Horizontal test on cell centres: radius 2 around x 0.5, z 0.5 keeps cell x
					// 2, z 0 (dx 2, dz 0, 4 ≤ 4).
					if (dx*dx + dz*dz > radius*radius) continue;
					class_2338 pos = new class_2338(x, y, z);
					class_2680 state = world.method_8320(pos);
					if (state.method_26215()) continue;
					float hardness = state.method_26214(world, pos);
					// Negative hardness is skipped before the threshold test, so those blocks are
					// left in place for any threshold.
					if (hardness < 0.0F) continue; // unbreakable
					if (hardness < hardnessThreshold) world.method_8651(pos, true, player);
				}
			}
		}
	}

	/**
	 * Hollows a sphere of the given radius, breaking non-empty blocks with hardness from 0 to
	 * below 10 whose cell centre lies inside it, then adds three random pockets.
	 */
	private static void createCrater(class_3218 world, class_1657 player, class_243 center, double radius) {
		// Destroy blocks within sphere of radius and create a small crater
		int minX = (int) Math.floor(center.field_1352 - radius);
		// Floor and ceil bounds enclose the sphere; cells whose centre falls outside radius are
		// skipped.
		int maxX = (int) Math.ceil(center.field_1352 + radius);
		int minY = (int) Math.floor(center.field_1351 - radius);
		int maxY = (int) Math.ceil(center.field_1351 + radius);
		int minZ = (int) Math.floor(center.field_1350 - radius);
		int maxZ = (int) Math.ceil(center.field_1350 + radius);
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					double dx = x + 0.5 - center.field_1352;
					double dy = y + 0.5 - center.field_1351;
					double dz = z + 0.5 - center.field_1350;
					// Compares squared distance with squared radius.
					if (dx*dx + dy*dy + dz*dz > radius*radius) continue;
					class_2338 pos = new class_2338(x, y, z);
					class_2680 state = world.method_8320(pos);
					if (state.method_26215()) continue;
					float hardness = state.method_26214(world, pos);
					if (hardness < 0.0F) continue;
					// Softer blocks break through method_8651 with the player as breaker.
					if (hardness < 10.0F) {
						world.method_8651(pos, true, player);
						// small chance to place fire on top for crater effect
						class_2338 up = pos.method_10084();
						// After each break the cell above gets class_2246.field_10036 when it
						// passes method_26215 and a float draw from the world's random source is
						// below 0.05.
						if (world.method_8320(up).method_26215() && world.field_9229.method_43057() < 0.05F) {
							world.method_8501(up, class_2246.field_10036.method_9564());
						}
					}
				}
			}
		}
		// lava pockets
		class_2338 centerPos = class_2338.method_49637(center.field_1352, center.field_1351, center.field_1350);
		// Three tries at random offsets from the centre cell (x and z from -2 to 2, y from -1 to
		// 1), each placing class_2246.field_10164 only where method_26215 holds.
		for (int i = 0; i < 3; i++) {
			class_2338 p = centerPos.method_10069(world.field_9229.method_39332(-2, 2), world.field_9229.method_39332(-1, 1), world.field_9229.method_39332(-2, 2));
			if (world.method_8320(p).method_26215()) world.method_8501(p, class_2246.field_10164.method_9564());
		}
	}
}
