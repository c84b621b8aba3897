package teltenex.util;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Helpers for dealing player-attributed damage to entities on the server.
 */
public final class DamageUtil {

    private DamageUtil() {
    }

    /**
     * Damages a living entity using a player-attack damage source.
     *
     * Does nothing for non-living, dead or removed targets, a missing attacker,
     * or a world that is not a server world.
     *
     * @param world The world/level
     * @param target The entity to damage
     * @param attacker The player doing the damage
     * @param amount The amount of damage to deal
     */
    public static void safeDamage(class_1937 world, class_1297 target, class_1657 attacker, float amount) {
        if (target == null) {
            return;
        }

        if (!(target instanceof class_1309 livingTarget)) {
            return;
        }

        if (world == null || world.field_9236) {
            return;
        }
        if (target.method_31481() || !livingTarget.method_5805()) {
            return;
        }
        if (attacker == null) {
            return;
        }
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }

        class_1282 source = world.method_48963().method_48802(attacker);
        livingTarget.method_64397(serverWorld, source, amount);
    }

    /**
     * Damages a living entity using a player-attack damage source.
     *
     * When the damage is applied, crit particles and a crit sound are played and
     * the attacker is shown the damage amount in the action bar.
     *
     * @param world The world/level
     * @param target The entity to damage
     * @param attacker The player doing the damage
     * @param amount The amount of damage to deal
     * @return true if damage was successfully applied
     */
    public static boolean safeDamageWithResult(class_1937 world, class_1297 target, class_1657 attacker, float amount) {
        if (target == null) {
            return false;
        }

        if (!(target instanceof class_1309 livingTarget)) {
            return false;
        }

        if (target.method_31481() || !livingTarget.method_5805()) {
            return false;
        }
        if (attacker == null) {
            return false;
        }
        if (world == null || world.field_9236) {
            return false;
        }
        if (!(world instanceof class_3218 serverWorld)) {
            return false;
        }

        class_1282 source = world.method_48963().method_48802(attacker);

        boolean damaged = livingTarget.method_64397(serverWorld, source, amount);

        // Visual feedback for feel
        if (damaged) {
            try {
                serverWorld.method_65096(class_2398.field_11205,
                        target.method_23317(), target.method_23318() + target.method_17682() * 0.5, target.method_23321(),
                        5, 0.2, 0.2, 0.2, 0.0);
                serverWorld.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                        class_3417.field_14840, class_3419.field_15248, 0.5f, 1.0f);
                attacker.method_7353(
                        class_2561.method_43470("§c⚔ " + (int) amount + " DMG"), true);
            } catch (Exception e) {
                // Silent
            }
        }

        return damaged;
    }

    /**
     * Hits a living entity with an extremely large amount of player-attack damage.
     *
     * @param world The server world
     * @param target The entity to kill
     * @param attacker The player doing the killing
     * @return true if the target is dead afterwards
     */
    public static boolean safeDamageAndKill(class_3218 world, class_1309 target, class_1657 attacker) {
        if (world == null || target == null || attacker == null) {
            return false;
        }

        if (!target.method_5805() || target.method_31481()) {
            return false;
        }

        class_1282 source = world.method_48963().method_48802(attacker);
        target.method_64397(world, source, 8.5070587E37F);

        return !target.method_5805();
    }
}
