/*
 * Builds a set of static class_3414 values, one per path string under the shared namespace
 * "crazy-slots-zzprrpyz", and stores each in a public static field or in the FORM_SPAWN array so
 * other code can read them by name. Nothing is built at class load: the fields and array slots
 * hold null until register() runs, so it must be called before any of them is read. Each step in
 * register() makes a class_2960 from the namespace and a path, turns that class_2960 into a
 * class_3414 through class_3414.method_47908, and passes both to class_2378.method_10230 together
 * with class_7923.field_41172. The field then keeps whatever that call returns. No step reads
 * another field, so the steps do not depend on each other's order.
 */
package teltenex.sound;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Holds only static state, and no constructor or instance member is declared, so nothing here
 * relies on creating an instance.
 */
public class ModSounds {
	/**
	 * These fields are not final, so register() can assign them after class load, and each one
	 * reads as null until its own assignment has run. In register() the path used for a field is
	 * its name in lower case, for example ICE_SHOT gets "ice_shot".
	 */
	public static class_3414 ICE_SHOT, CARBINE_RIFLE, CARBINE_RIFLE_RAPID,
			SCYTHE_ALL_SFX, CRAZY_SLOTS_SPIN, KATANA_DRAW,
			IAIJUTSU_SLASH, FLASH_STEP,
			BLADE_CUT, VOID_SLASH, PERFECT_STRIKE, CRITICAL_STRIKE,
			MAGIC_SHOT, ARCANE_CHARGE, ARCANE_BLAST, MANA_EMPTY,
			HOLY_EQUIP, DIVINE_HEAL, SMITE, CONSECRATION,
			SCEPTER_SWING, SOUL_HARVEST_DASH,
			SCYTHE_SWEEP, SOUL_REAP, REAPER_AURA,
			LUCKY_STRIKE, REINCARNATION, SLOT_SPIN, SLOT_DING;

	// Form spawn sounds — 9 separate sounds, form_spawn_1 to form_spawn_9
	public static final class_3414[] FORM_SPAWN = new class_3414[9];

	/**
	 * A second declaration of the same kind, separated from the first only by FORM_SPAWN. The same
	 * rules apply: each field stays null until register() assigns it, and its path is its name in
	 * lower case.
	 */
	public static class_3414 TITAN_HAMMER_SFX, LUCKY_CHIME, SCYTHE_FORM2_SOUNDS,
			JACKPOT, DIVINE_LUCK, ARCANE_STAFF_SFX, DIVINE_RESURRECTION,
			SLOT_MACHINE_SPIN, ABILITY_FEEDBACK,
			ARCANE_STAFF, HOLY_SCEPTER, FROST_ARROW, FROST_BOW_EFFECT,
			CLOVER_HAND_SOUNDS, CRAZY_SLOTS_EXPIRE,
			KATANA_SOUNDS, KATANA_SLASH, CARBINE_SINGLE_SHOT,
			REAPER_SLASH, SOUL_HARVEST, CARBINE_LASER_BLAST;

	/**
	 * Call this once, before any field here is read. A second call would repeat every
	 * class_2378.method_10230 call with the same identifiers and overwrite the fields with the
	 * results, and how repeated identifiers are handled is up to class_2378.
	 */
	public static void register() {
		// Pattern used for each single field below: the identifier is built twice from identical
		// arguments, once as the first argument to method_10230 and once inside method_47908. When
		// a path is edited, both copies must be changed together, or the two identifiers will
		// differ.
		ICE_SHOT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "ice_shot"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "ice_shot")));

		// Namespace and path strings are passed as they are, so the path must be written in lower
		// case with underscores exactly as the field name spells it. For example, CRAZY_SLOTS_SPIN
		// gets "crazy_slots_spin".
		CRAZY_SLOTS_SPIN = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "crazy_slots_spin"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "crazy_slots_spin")));

		// SLOT_SPIN uses "slot_spin", which is a different path from "slot_machine_spin" assigned
		// to SLOT_MACHINE_SPIN further down, so the two fields get separate values.
		SLOT_SPIN = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "slot_spin"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "slot_spin")));

		SLOT_DING = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "slot_ding"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "slot_ding")));

		// The loop bound comes from FORM_SPAWN.length, which is 9, so resizing the array changes
		// how many paths are built. Indices run from 0 to 8 while the path suffix runs from 1 to
		// 9.
		for (int i = 0; i < FORM_SPAWN.length; i++) {
			// The identifier is built once and reused for both arguments below, so the two cannot
			// drift apart here as they can in the single-field steps. Worked example: i = 0 gives
			// "form_spawn_1" and i = 8 gives "form_spawn_9". The parentheses around i + 1 make the
			// addition happen before concatenation; without them, i = 0 would produce
			// "form_spawn_01".
			class_2960 id = class_2960.method_60655("crazy-slots-zzprrpyz", "form_spawn_" + (i + 1));
			// The array reference is final but its slots are not, so each slot holds null until
			// this loop has reached it.
			FORM_SPAWN[i] = class_2378.method_10230(class_7923.field_41172, id,
					class_3414.method_47908(id));
		}

		// KATANA_DRAW, KATANA_SOUNDS and KATANA_SLASH are each built from their own path, so each
		// field holds a separate value.
		KATANA_DRAW = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "katana_draw"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "katana_draw")));

		IAIJUTSU_SLASH = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "iaijutsu_slash"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "iaijutsu_slash")));

		FLASH_STEP = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "flash_step"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "flash_step")));

		CRITICAL_STRIKE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "critical_strike"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "critical_strike")));

		BLADE_CUT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "blade_cut"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "blade_cut")));

		VOID_SLASH = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "void_slash"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "void_slash")));

		PERFECT_STRIKE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "perfect_strike"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "perfect_strike")));

		MAGIC_SHOT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "magic_shot"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "magic_shot")));

		ARCANE_CHARGE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_charge"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_charge")));

		ARCANE_BLAST = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_blast"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_blast")));

		MANA_EMPTY = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "mana_empty"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "mana_empty")));

		HOLY_EQUIP = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "holy_equip"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "holy_equip")));

		DIVINE_HEAL = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "divine_heal"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "divine_heal")));

		SMITE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "smite"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "smite")));

		CONSECRATION = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "consecration"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "consecration")));

		SCEPTER_SWING = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "scepter_swing"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "scepter_swing")));

		// "soul_harvest_dash" is a different path from "soul_harvest", which is used for
		// SOUL_HARVEST near the end of this method, so the two fields do not share a value.
		SOUL_HARVEST_DASH = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "soul_harvest_dash"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "soul_harvest_dash")));

		SCYTHE_SWEEP = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_sweep"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_sweep")));

		SOUL_REAP = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "soul_reap"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "soul_reap")));

		REAPER_AURA = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "reaper_aura"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "reaper_aura")));

		LUCKY_STRIKE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "lucky_strike"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "lucky_strike")));

		REINCARNATION = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "reincarnation"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "reincarnation")));

		TITAN_HAMMER_SFX = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "titan_hammer_sfx"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "titan_hammer_sfx")));

		LUCKY_CHIME = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "lucky_chime"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "lucky_chime")));

		SCYTHE_ALL_SFX = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_all_sfx"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_all_sfx")));

		SCYTHE_FORM2_SOUNDS = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_form2_sounds"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "scythe_form2_sounds")));

		JACKPOT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "jackpot"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "jackpot")));

		DIVINE_LUCK = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "divine_luck"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "divine_luck")));

		// CARBINE_RIFLE is declared near the top of the class but assigned here. The assignment
		// order in this method does not follow the declaration order, and this has no effect
		// because no step reads another field.
		CARBINE_RIFLE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_rifle"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_rifle")));

		ARCANE_STAFF_SFX = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_staff_sfx"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_staff_sfx")));

		DIVINE_RESURRECTION = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "divine_resurrection"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "divine_resurrection")));

		SLOT_MACHINE_SPIN = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "slot_machine_spin"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "slot_machine_spin")));

		ABILITY_FEEDBACK = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "ability_feedback"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "ability_feedback")));

		// ARCANE_STAFF ("arcane_staff") and ARCANE_STAFF_SFX ("arcane_staff_sfx") use different
		// paths, so they are two separate values.
		ARCANE_STAFF = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_staff"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_staff")));

		HOLY_SCEPTER = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "holy_scepter"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "holy_scepter")));

		FROST_ARROW = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "frost_arrow"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "frost_arrow")));

		FROST_BOW_EFFECT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "frost_bow_effect"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "frost_bow_effect")));

		CLOVER_HAND_SOUNDS = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "clover_hand_sounds"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "clover_hand_sounds")));

		CRAZY_SLOTS_EXPIRE = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "crazy_slots_expire"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "crazy_slots_expire")));

		KATANA_SOUNDS = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "katana_sounds"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "katana_sounds")));

		KATANA_SLASH = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "katana_slash"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "katana_slash")));

		CARBINE_SINGLE_SHOT = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_single_shot"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_single_shot")));

		REAPER_SLASH = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "reaper_slash"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "reaper_slash")));

		SOUL_HARVEST = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "soul_harvest"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "soul_harvest")));

		// This is the last assignment. The values set in this method are in place only once
		// register() returns, so callers should read the fields after that point.
		CARBINE_LASER_BLAST = class_2378.method_10230(class_7923.field_41172,
				class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_laser_blast"),
				class_3414.method_47908(class_2960.method_60655("crazy-slots-zzprrpyz", "carbine_laser_blast")));
	}
}
