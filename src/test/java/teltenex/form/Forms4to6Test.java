/*
 * Tests forms 4, 5 and 6 through the launcher. Each test starts with one form item in hand, sets
 * up mobs, players and blocks with commands, then checks health, effects, player tags, printed
 * text and blocks. run clears out before its commands, so the returned text covers only that
 * batch. drops turns damage lines into health lost, is and count probe blocks, and arrows lists
 * live frost arrows. The launcher is kept in l, so every helper acts on the one the current test
 * started.
 */
package teltenex.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;
import teltenex.form.projectile.FrostArrowEntity;

/** Forms 4–6 (Carbine Rifle, Titan Hammer, Frost Bow), one test a job, through the launcher's start. */
class Forms4to6Test {
    /**
     * JUnit makes a new instance for each test by default, so this buffer and l never carry over
     * between tests.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Launcher l;

    private Launcher start(String form) {
        Launcher.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        l = Launcher.start();
        // The form is given by its full namespaced id.
        l.command("give crazy-slots-zzprrpyz:" + form);
        return l;
    }

    /** Runs the commands and returns what they printed. */
    private String run(String... commands) {
        out.reset();
        for (String c : commands) {
            l.command(c);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private class_1309 mob(int n) {
        return (class_1309) l.world().hostEntity(n);
    }

    private static float health(class_1309 e) {
        return e.method_6032();
    }

    private static String effects(class_1309 e) {
        List<String> all = new ArrayList<>();
        e.method_6026().forEach(fx -> all.add(fx.hostDescribe()));
        return String.join(", ", all);
    }

    /** The health each "[damage] label a -> b" line took away. */
    private static List<Float> drops(String printed, String label) {
        List<Float> list = new ArrayList<>();
        // For example, "[damage] wither#2 270.0 -> 240.0" gives 30.0.
        Matcher m = Pattern.compile("\\[damage\\] " + label + " ([0-9.]+) -> ([0-9.]+)").matcher(printed);
        while (m.find()) {
            list.add(Float.parseFloat(m.group(1)) - Float.parseFloat(m.group(2)));
        }
        return list;
    }

    private boolean is(int x, int y, int z, class_2248 block) {
        return l.world().method_8320(new class_2338(x, y, z)).method_27852(block);
    }

    private int count(class_2248 block, int r, int y0, int y1) {
        // Counts matching blocks in a square of side 2r + 1 centred on x 0, z 0, over heights y0
        // to y1 inclusive. With r 5 and y 64 to 64 that is 121 positions.
        int n = 0;
        for (int x = -r; x <= r; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = -r; z <= r; z++) {
                    n += is(x, y, z, block) ? 1 : 0;
                }
            }
        }
        return n;
    }

    private List<FrostArrowEntity> arrows() {
        List<FrostArrowEntity> list = new ArrayList<>();
        for (class_1297 e : l.world().hostEntities()) {
            // Entities for which method_31481 is true are skipped, the same check the tests use
            // for removal.
            if (e instanceof FrostArrowEntity a && !a.method_31481()) {
                list.add(a);
            }
        }
        return list;
    }

    @Test
    void rifleFiresRoundsThatHitTheMobAndReloadsAtZero() {
        start("form4");
        // Zombie 2 is 7 blocks ahead and zombie 3 is 39.5 blocks ahead, in the same line of fire.
        run("spawn zombie 0.5 64 7.5", "spawn zombie 0.5 64 40", "use");
        class_1309 near = mob(2);
        class_1309 far = mob(3);
        String shot = run("tick 7");
        // the first round (tick 5) hits the zombie 7 blocks ahead with the full 10 at the impact
        assertEquals(10.0f, health(near), 0.01f);
        assertEquals(20.0f, health(far));
        assertTrue(shot.contains("carbine_single_shot"), shot);
        // Ammo is kept in player tags. RifleAmmo counts down from 30.
        assertTrue(l.player().method_5752().contains("RifleAmmo=29"), l.player().method_5752().toString());
        // The bar has one cell per round: after one shot, 29 are filled and 1 is empty.
        assertTrue(shot.contains("[" + "█".repeat(29) + "▒] | Special: READY"), shot);
        // At one round every 5 ticks, 30 rounds take 150 ticks. That empties the magazine and
        // starts the reload.
        String empty = run("tick 143"); // 30 rounds by tick 150
        assertTrue(empty.contains("[sound] " + class_3417.field_14819.hostId()), "reload sound");
        assertTrue(l.player().method_5752().contains("RifleReloading=true"));
        // After 30 ticks of reload, half-way progress has been printed and the magazine is back at
        // 30.
        String reload = run("tick 30");
        assertTrue(reload.contains("Reloading 50%"), reload);
        assertTrue(l.player().method_5752().contains("RifleAmmo=30"), l.player().method_5752().toString());
        assertTrue(l.player().method_5752().contains("RifleReloading=false"));
        assertEquals(0.0f, health(far), "the zombie 39.5 away is hit too");
    }

    @Test
    void rifleRoundsStopAtAThinWall() {
        start("form4");
        // A single stone block at z 8, y 65 stands between the player and the zombie at z 20.
        // Twenty ticks of fire leave the zombie untouched.
        run("block 0 65 8 stone", "spawn zombie 0.5 64 20", "use", "tick 20");
        assertEquals(20.0f, health(mob(2)), "the zombie behind the wall");
    }

    @Test
    void rifleLaserChargesThenBreaksBlocksAndHitsAlongTheBeam() {
        start("form4");
        // At z 5 there is stone over bedrock at x 1 and obsidian at x -1. Zombie 3 at x 5.5 is off
        // the beam.
        run("spawn wither 0.5 64 10", "spawn zombie 5.5 64 10",
                "block 1 65 5 stone", "block 1 64 5 bedrock", "block -1 65 5 obsidian", "sneak on");
        class_1309 wither = mob(2);
        String use = run("use");
        assertTrue(effects(l.player()).contains("minecraft:slowness II"), use);
        // Fifty-nine ticks of charge deal no damage and print one helix particle line per tick.
        String charge = run("tick 59");
        assertEquals(300.0f, health(wither));
        assertEquals(59, charge.split("field_29644 x15", -1).length - 1, "the helix on every tick of the charge");
        assertTrue(charge.contains("CHARGING: 98%") && charge.contains(class_3417.field_23116.hostId()), charge);
        // The 60th tick fires the beam.
        run("tick 1");
        assertTrue(health(wither) <= 100.0f, "200 or more to the wither on the beam");
        assertEquals(20.0f, health(mob(3)), "the zombie off the beam");
        assertTrue(is(1, 65, 5, class_2246.field_10124), "stone broken");
        assertTrue(is(1, 64, 5, class_2246.field_9987), "bedrock kept");
        assertTrue(is(-1, 65, 5, class_2246.field_10540), "obsidian (hardness 50) kept");
        assertFalse(effects(l.player()).contains("slowness"));
        // A second use right after reports 30 s left and starts neither charging nor slowness.
        String again = run("use", "tick 1");
        assertTrue(again.contains("Not ready (30s)"), again);
        assertFalse(l.player().method_5752().contains("RifleCharging=true"));
        assertFalse(effects(l.player()).contains("slowness"));
    }

    @Test
    void hammerHitAddsBonusDebuffsBreaksShieldThenSlams() {
        start("form5");
        // Wither 2 is 2 blocks away, zombie 3 about 5.3, zombie 4 about 20, and player Alex (5) 4
        // blocks behind.
        run("spawn wither 0.5 64 2", "spawn zombie 4.5 64 4", "spawn zombie 20.5 64 0.5", "player Alex -3.5 64 0.5");
        class_1309 wither = mob(2);
        class_1309 zombie = mob(3);
        class_1657 alex = (class_1657) l.world().hostEntity(5);
        class_1799 shield = new class_1799(class_1802.field_8255);
        class_1799 helmet = new class_1799(class_1802.field_8255); // any damageable stack in the head slot: the stand-in has no armour items
        alex.method_6122(class_1268.field_5808, shield);
        alex.method_5673(class_1304.field_6169, helmet);
        // Alex raises the shield in the main hand, and after 5 ticks method_6039 is true.
        alex.method_6019(class_1268.field_5808);
        run("tick 5");
        assertTrue(alex.method_6039());
        String hit = run("attack 2");
        // 3 enemies within 12 (wither, zombie, Alex): +30 after the melee hit
        List<Float> drops = drops(hit, "wither#2");
        assertEquals(2, drops.size(), hit);
        assertEquals(30.0f, drops.get(1), 0.01f);
        float afterHit = health(wither);
        assertTrue(effects(wither).contains("minecraft:slowness IV") && effects(wither).contains("minecraft:weakness III"));
        run("attack 5"); // a blocking player: shield worn out, armour damaged
        // Both stacks are the same item. 336 is the shield's full wear, and 168 on the helmet is
        // half of that.
        assertEquals(336, shield.method_7919(), "shield worn out");
        assertFalse(alex.method_6115(), "no longer blocking");
        assertEquals(168, helmet.method_7919(), "armour damaged by half its durability");
        // Ten ticks pass without a slam, and the 11th lands the delayed slams.
        run("tick 10");
        assertEquals(afterHit, health(wither), "no slam yet");
        run("tick 1");
        // both hits' slams land together: 60 each
        assertEquals(afterHit - 120.0f, health(wither), 0.01f);
        // Zombie 3 at about 5.3 blocks is within the slam.
        assertEquals(0.0f, health(zombie));
        assertEquals(20.0f, health(mob(4)), "zombie 20 away is out of reach");
        assertTrue(wither.method_18798().field_1351 > 0.5, "thrown up");
        assertTrue(effects(wither).contains("minecraft:slow_falling"));
        // (4, 62, 3) lies 5 blocks away horizontally and is cleared, while (4, 63, 4) lies about
        // 5.66 away and stays stone.
        assertTrue(is(0, 63, 0, class_2246.field_10124) && is(4, 62, 3, class_2246.field_10124), "crater");
        assertTrue(is(4, 63, 4, class_2246.field_10340), "outside the crater's radius 5");
    }

    @Test
    void titansWrathLeapsHoversDivesAndCraters() {
        start("form5");
        // Sneak plus use starts the leap, and after 5 ticks the player is above y 68.
        run("spawn wither 5.5 64 0.5", "spawn zombie 0.5 64 14", "spawn zombie 0.5 64 20", "sneak on", "use", "tick 5");
        class_1309 wither = mob(2);
        class_1309 zombie = mob(3);
        assertTrue(l.player().method_23318() > 68, "leapt");
        // run advances by seconds. After 4.1 s the player is still above y 70 and nothing has been
        // hit.
        run("run 4.1");
        assertTrue(l.player().method_23318() > 70, "hovers for 4 s");
        assertEquals(300.0f, health(wither));
        // The next 60 ticks bring the dive: 300 to the wither and the zombie at 14 killed, burning
        // and thrown past z 16.
        run("tick 60");
        assertEquals(0.0f, health(wither), "300 to the wither within 15");
        assertEquals(0.0f, health(zombie));
        assertTrue(zombie.method_5809(), "set on fire");
        assertTrue(zombie.method_23321() > 16, "thrown out");
        assertEquals(20.0f, health(mob(4)), "zombie 19.5 away is out of reach");
        // The radius-10 crater is checked at three points: the surface at the origin, (9, 60, 0)
        // and depth 57.
        assertTrue(is(0, 63, 0, class_2246.field_10124) && is(9, 60, 0, class_2246.field_10124)
                && is(0, 57, 0, class_2246.field_10124), "crater of radius 10");
        assertTrue(count(class_2246.field_10036, 5, 64, 64) > 0, "fires");
        // At y 63 within the 11 by 11 square there are at most 10 lava blocks.
        assertTrue(count(class_2246.field_10164, 5, 63, 63) <= 10, "a little lava");
        String fx = effects(l.player());
        assertTrue(fx.contains("minecraft:strength VI") && fx.contains("minecraft:resistance V")
                && fx.contains("minecraft:fire_resistance"), fx);
    }

    @Test
    void hammerPassivesWhileHeld() {
        start("form5");
        run("spawn zombie 0.5 64 6", "spawn zombie 0.5 64 14", "tick 10");
        String fx = effects(l.player());
        assertTrue(fx.contains("minecraft:resistance III") && fx.contains("minecraft:slow_falling I")
                && fx.contains("minecraft:haste VII"), fx);
        // While the hammer is held, attribute class_5134.field_23718 is exactly 1.0.
        assertEquals(1.0, l.player().method_5996(class_5134.field_23718).hostValue(), 1e-9);
        // The zombie at 6 blocks is weakened and the one at 14 is not.
        assertTrue(effects(mob(2)).contains("minecraft:weakness IV"));
        assertEquals("", effects(mob(3)));
    }

    @Test
    void frostBowDrawsVolleysAndReleasesFasterWhenDrawnLonger() {
        start("form6");
        // The draw is consumed on both sides and sets the model colour to 61.
        String first = run("use", "tick 1");
        assertTrue(first.contains("use: client CONSUME, server CONSUME"));
        assertTrue(l.player().method_6047().hostDescribe().contains("colors=[61]"));
        // Volleys come at ticks 20, 40 and 60. The first two are one arrow each and the third is
        // the spread of five. The colour steps to 62 and then to 63 along the way.
        String t20 = run("tick 19");
        assertEquals(1, t20.split("\\[spawn\\] frost_arrow", -1).length - 1, t20);
        run("tick 10");
        assertTrue(l.player().method_6047().hostDescribe().contains("colors=[62]"));
        String t40 = run("tick 10");
        assertEquals(1, t40.split("\\[spawn\\] frost_arrow", -1).length - 1);
        String t60 = run("tick 20");
        assertEquals(5, t60.split("\\[spawn\\] frost_arrow", -1).length - 1, "every third volley a spread of 5");
        assertTrue(l.player().method_6047().hostDescribe().contains("colors=[63]"));
        // Releasing after about 60 ticks of draw gives an arrow faster than 3.4. One drawn for 3
        // ticks lands between 2.6 and 3.0. The newest arrow is the last in the list.
        run("release");
        assertTrue(l.player().method_6047().hostDescribe().contains("colors=[6]"), "model reset");
        double fast = arrows().get(arrows().size() - 1).method_18798().method_1033();
        run("tick 1", "use", "tick 3", "release");
        double slow = arrows().get(arrows().size() - 1).method_18798().method_1033();
        assertTrue(fast > 3.4 && slow < 3.0 && slow > 2.6, fast + " vs " + slow);
    }

    @Test
    void frostArrowChillsTheMobItHitsFreezesAroundAndVanishesAfter80Ticks() {
        start("form6");
        // The wither is at z 11 with lava beside it at (-1, 63, 12). The arrow from the tick-20
        // volley is in flight after the slot change.
        run("spawn wither 0.5 64 11", "block -1 63 12 lava", "use", "tick 20", "slot 1", "tick 1");
        assertTrue(arrows().get(0).method_18798().method_1033() > 2.5, "homing keeps the arrow's speed");
        run("tick 19");
        class_1309 wither = mob(2);
        assertEquals(223.0f, health(wither), 3.0f); // ceil(speed x 30) at the arrow's speed of about 2.6
        assertEquals(1, Form6Bow.getFrostbiteStacks(wither));
        assertTrue(effects(wither).contains("minecraft:slowness 255"), effects(wither));
        assertTrue(is(0, 65, 11, class_2246.field_10295), "ice cage");
        assertTrue(is(-1, 63, 12, class_2246.field_10540), "lava frozen");
        assertTrue(is(2, 64, 13, class_2246.field_10477), "snow laid");
        // Looking straight up, the next arrow has no target. It stays above y 70 through 78 ticks
        // and is gone by tick 80.
        run("look 0 -90", "slot 0", "use", "tick 20", "slot 1");
        List<FrostArrowEntity> up = arrows();
        assertEquals(1, up.size());
        run("tick 78");
        assertTrue(arrows().size() == 1 && up.get(0).method_23318() > 70);
        run("tick 2");
        assertTrue(arrows().isEmpty(), "gone in mid air after 80 ticks");
    }

    @Test
    void frostbiteStacksToFiveFreezesAndDamagesPerStack() {
        start("form6");
        // Four melee hits give four stacks and no freeze yet.
        run("spawn wither 0.5 64 12", "attack 2", "attack 2", "attack 2", "attack 2");
        class_1309 wither = mob(2);
        assertEquals(4, Form6Bow.getFrostbiteStacks(wither));
        assertFalse(effects(wither).contains("slowness"));
        // The fifth stack freezes: slowness 255 for 60 ticks.
        run("attack 2");
        assertEquals(5, Form6Bow.getFrostbiteStacks(wither));
        assertTrue(effects(wither).contains("minecraft:slowness 255 for 60t"), effects(wither));
        run("attack 2");
        assertEquals(5, Form6Bow.getFrostbiteStacks(wither), "at most 5");
        float before = health(wither);
        String out3s = run("run 3.3");
        // the two freezes end (2 each) and 5 stacks deal 5 once in 3 s
        assertEquals(before - 9.0f, health(wither), 0.01f, out3s);
        assertEquals(5, Form6Bow.getFrostbiteStacks(wither));
    }

    @Test
    void iceStormFreezesEveryoneWithin20AfterThirtyTicks() {
        start("form6");
        // Zombie 2 and Alex (3) are 15 blocks away and zombie 4 is 25 away. The storm is cast with
        // sneak plus use.
        run("spawn zombie 0.5 64 15", "player Alex 15.5 64 0.5", "spawn zombie 0.5 64 25", "sneak on", "use", "tick 30");
        assertEquals(20.0f, health(mob(2)));
        // The 31st tick lands the storm, halving each target in range from 20 to 10.
        run("tick 1");
        assertEquals(10.0f, health(mob(2)), "half its max health");
        assertEquals(10.0f, health(mob(3)), "another player too");
        assertEquals(20.0f, health(mob(4)), "out of range");
        assertEquals(20.0f, health(l.player()));
        assertTrue(effects(mob(2)).contains("minecraft:slowness 255"));
        assertTrue(is(0, 65, 15, class_2246.field_10295), "frozen in ice");
        // Ice spikes are counted over a 41 by 41 square at heights 64 to 67.
        assertTrue(count(class_2246.field_10225, 20, 64, 67) > 0, "ice spikes");
        assertEquals(0, count(class_2246.field_10477, 20, 65, 66), "snow on the ground only");
        assertEquals(0, count(class_2246.field_10382, 20, 64, 66), "no spike melted at once");
        // 21 more ticks of freeze damage take zombie 2 from 10 to 8.
        run("tick 21");
        assertEquals(8.0f, health(mob(2)), 0.01f, "freeze damage over time");
        String again = run("use");
        // The refused use shows 7 or 8 s left and applies no slowness to the player.
        assertTrue(again.matches("(?s).*⏱ \\[Ice Storm\\] CD: [78]s.*"), again);
        assertFalse(again.contains("Steve + minecraft:slowness"));
    }

    @Test
    void frostBowPassivesChillNearbyBuffThePlayerAndLeaveAnIceTrail() {
        start("form6");
        // The block at (0, 62, 0) is set to air so the trail has a place to put ice. The zombie at
        // 5 blocks is in range and the one at 15 is not.
        run("spawn zombie 0.5 64 5", "spawn zombie 0.5 64 15", "block 0 62 0 air", "tick 20");
        assertEquals(17.0f, health(mob(2)), "3 freeze damage");
        assertTrue(effects(mob(2)).contains("minecraft:slowness III"));
        assertEquals(20.0f, health(mob(3)));
        String fx = effects(l.player());
        assertTrue(fx.contains("minecraft:absorption X") && fx.contains("minecraft:fire_resistance"), fx);
        assertTrue(is(0, 62, 0, class_2246.field_10124));
        // Ten ticks of sprinting turn that air into ice.
        l.player().hostSetSprinting(true);
        run("tick 10");
        assertTrue(is(0, 62, 0, class_2246.field_10295), "ice trail while sprinting");
    }
}
