/*
 * Exercises the abilities of forms 1 to 3 through launcher commands. Results are read from printed
 * [damage], [effect], [spawn] and action bar lines and from entity state. Each test calls start
 * with setup commands, then run with the commands under test. run clears the shared OUT buffer
 * first, so its result holds only that batch. hits turns damage lines into amounts dealt, count
 * counts occurrences of text, and effects lists active effects. The order annotations pin only the
 * first and last tests.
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
import java.util.stream.Collectors;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import teltenex.item.FormItems;

/**
 * Forms 1-3 through the launcher. Steve's UUID is the same in every launcher, so the mod's per-player state outlives
 * a test: the clover's 30-s random buff is checked first, and Fortune's Domain (30 s of cancelled damage and crits
 * on every hit) runs last; only the lucky-hit test and the domain test hit with form 3.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Forms1to3Test {
    /**
     * Static because start and run are static. Every launcher in this class prints here.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    private static Launcher start(String... cmds) {
        Launcher.out = new PrintStream(OUT, true, StandardCharsets.UTF_8);
        Launcher l = Launcher.start();
        run(l, cmds);
        return l;
    }

    /** Runs the commands and returns what they printed. */
    private static String run(Launcher l, String... cmds) {
        // Clearing first discards anything printed by start's setup or by earlier runs.
        OUT.reset();
        for (String c : cmds) {
            l.command(c);
        }
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private static class_1309 mob(Launcher l, int n) {
        // Entity numbers follow spawn order: the first spawn is 2, the next is 3, and so on.
        return (class_1309) l.world().hostEntity(n);
    }

    private static String effects(class_1297 e) {
        return ((class_1309) e).method_6026().stream().map(class_1293::hostDescribe).collect(Collectors.joining(", "));
    }

    /** The damage amounts dealt to one entity, in order, as printed. */
    private static List<Double> hits(String out, String label) {
        List<Double> amounts = new ArrayList<>();
        // Each line holds the label, the health before, "->" and the health after. The amount is
        // before minus after, so "wither#2 300.0 -> 255.0" gives 45.0. The label is quoted so it
        // matches literally.
        Matcher m = Pattern.compile("\\[damage\\] " + Pattern.quote(label) + " ([\\d.]+) -> ([\\d.]+)").matcher(out);
        while (m.find()) {
            amounts.add(Double.parseDouble(m.group(1)) - Double.parseDouble(m.group(2)));
        }
        return amounts;
    }

    private static int count(String out, String text) {
        // A limit of -1 keeps trailing empty parts, so k occurrences always give k + 1 parts, even
        // when the text ends the output.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void reapExecutesWeakTargetsAndCleavesAllButTheRear() {
        // Wither 2 is the target. Wither 3 stands beside it, hurt by 210 to 90 of 300 (30 %).
        // Zombie 4 stands behind the player at z -4.
        Launcher l = start("give form1", "spawn wither 0.5 64 3", "spawn wither 2.5 64 3", "hurt 3 210",
                "spawn zombie 0.5 64 -4");
        // Fifteen zombies in three rows of five, at x -2.5 to 1.5 and z 5 to 7. They are entities
        // 5 to 19.
        for (int i = 0; i < 15; i++) {
            l.command("spawn zombie " + (i % 5 - 2.5) + " 64 " + (5 + i / 5));
        }
        String out = run(l, "tick 20", "attack 2");
        // The attack prints more than one damage line for wither 2. The second is Reap's 45.
        assertEquals(45.0, hits(out, "wither#2").get(1), 0.01);
        assertTrue(mob(l, 3).method_29504(), "30 % health is executed");
        int struck = 0;
        // The loop covers only the fifteen zombies, so one of them is left unstruck while the
        // executed wither takes the remaining place.
        for (int n = 5; n < 20; n++) {
            if (mob(l, n).method_29504()) {
                struck++;
                assertTrue(effects(mob(l, n)).contains("minecraft:wither IV for 200t"));
            }
        }
        assertEquals(14, struck, "15 others at most: the executed wither and 14 zombies");
        assertEquals(20.0f, mob(l, 4).method_6032(), "the mob behind is spared");
    }

    @Test
    void soulHarvestDashesThroughTheLineAndThenWaits() {
        // The player is hurt to 10 of 20 so the heal from the kill shows. Zombie 2 and wither 3
        // lie on the dash path, and zombie 4 at z 20 lies beyond it.
        Launcher l = start("give form1", "spawn zombie 0.5 64 5", "spawn wither 1.5 64 9", "spawn zombie 0.5 64 20",
                "hurt me 10", "sneak on");
        String out = run(l, "use");
        // The dash carries the player from z 0.5 to 15.5, which is 15 blocks.
        assertEquals(15.5, l.player().method_23321(), 0.01);
        assertTrue(mob(l, 2).method_29504());
        assertEquals(List.of(75.0), hits(out, "wither#3"));
        assertEquals(20.0f, mob(l, 4).method_6032());
        assertEquals(20.0f, l.player().method_6032(), "heal 10 for the kill");
        String fx = effects(l.player());
        assertTrue(fx.contains("strength III for 400t") && fx.contains("speed II for 400t")
                && fx.contains("resistance I for 400t"), fx);

        // A second use one tick later hits the cooldown. Only the action bar is printed, and the
        // player stays put.
        out = run(l, "tick 1", "use");
        assertTrue(out.contains("[actionbar] Steve: ⏱ [Soul Harvest] CD: 10s"), out);
        assertFalse(out.contains("[damage]") || out.contains("[sound]"), out);
        assertEquals(15.5, l.player().method_23321(), 0.01);

        // A base item used from slot 1 still prints the Soul Harvest banner and dashes another 15
        // blocks, to z 30.5. The cooldown then shown is 12 s.
        out = run(l, "slot 1", "give crazy_slots_base", "use");
        assertTrue(out.contains("✦ SOUL HARVEST ✦"), out);
        assertEquals(30.5, l.player().method_23321(), 0.01);
        assertTrue(run(l, "tick 1", "use").contains("CD: 12s"));
    }

    @Test
    void dreadOmenWeakensAndMarksTheWeak() {
        // Wither 2 is hurt to 90 of 300. Zombie 3 is 4 blocks away on x, and zombie 4 at z 12 is
        // out of reach. The 20 ticks let the passive apply.
        Launcher l = start("give form1", "spawn wither 0.5 64 4", "spawn zombie 4.5 64 0.5", "spawn zombie 0.5 64 12",
                "hurt 2 210", "tick 20");
        assertTrue(effects(mob(l, 2)).contains("weakness V") && effects(mob(l, 2)).contains("glowing I"));
        assertTrue(effects(mob(l, 3)).contains("weakness V") && !effects(mob(l, 3)).contains("glowing"));
        assertEquals("", effects(mob(l, 4)));
        // a marked target takes Reap's 45 × 1.5
        mob(l, 2).method_6033(300.0f);
        assertEquals(67.5, hits(run(l, "attack 2"), "wither#2").get(1), 0.01);
    }

    @Test
    void danseMacabreSpinsFortyTimesAndExecutesBelowFortyPercent() {
        // Wither 3 is hurt to 110 of 300, below 40 % (120). Wither 2 is at full health, and zombie
        // 4 at z 17 is out of reach.
        Launcher l = start("give form2", "spawn wither 0.5 64 6", "spawn wither 10.5 64 0.5", "spawn zombie 0.5 64 17",
                "hurt 3 190", "tick 20");
        // swing starts the spin, and 45 ticks cover all 40 plays of the sound.
        String out = run(l, "swing", "tick 45");
        assertEquals(40, count(out, "[sound] minecraft:field_14706"));
        assertEquals(List.of(50.0), hits(out, "wither#2"));
        // Wither 3 loses its remaining 110 in one line, while wither 2 takes 50.
        assertEquals(List.of(110.0), hits(out, "wither#3"), "1000 below 40 %");
        assertTrue(effects(mob(l, 2)).contains("slowness V"));
        assertEquals(20.0f, mob(l, 4).method_6032());
    }

    @Test
    void phantomScytheFliesOutAndBack() {
        // The player is hurt to 5 of 20, so the heal of 8 later shows as 5 → 13.
        Launcher l = start("give form2", "spawn zombie 0.5 64 10", "spawn wither 0.5 64 20", "spawn wither 6.5 64 10",
                "hurt me 15", "sneak on");
        run(l, "use");
        assertTrue(effects(l.player()).contains("invisibility I") && effects(l.player()).contains("speed III"));
        assertTrue(run(l, "tick 1", "use").contains("⏱ [Phantom Scythe] CD: 8s"));
        // 45 ticks cover the flight out and back. Zombie 2 at 10 blocks dies, wither 3 at 20 takes
        // only 60-point hits, and wither 4 off the line at x 6.5 keeps its 300.
        String out = run(l, "tick 45");
        assertTrue(out.contains("[death] zombie#2") && out.contains("[effect] zombie#2 + minecraft:wither IV"), out);
        assertTrue(!hits(out, "wither#3").isEmpty() && hits(out, "wither#3").stream().allMatch(d -> d == 60.0));
        assertEquals(300.0f, mob(l, 4).method_6032());
        assertTrue(out.contains("[heal] Steve +8.0 -> 13.0"), out);
        String fx = effects(l.player());
        assertTrue(fx.contains("absorption V") && fx.contains("strength IV") && fx.contains("speed III"), fx);
    }

    @Test
    void deathAuraBuffsTheHolderAndSlowsThoseNear() {
        // Zombie 3 is hurt to 9 of 20. Zombies 2 and 3 stand 5 blocks away and zombie 4 stands 10
        // away. One tick applies the aura.
        Launcher l = start("give form2", "spawn zombie 0.5 64 5", "spawn zombie 5.5 64 0.5", "spawn zombie 0.5 64 10",
                "hurt 3 11", "tick 1");
        assertTrue(effects(l.player()).contains("speed III") && effects(l.player()).contains("jump_boost III"));
        assertTrue(effects(mob(l, 2)).contains("weakness III") && effects(mob(l, 2)).contains("slowness II"));
        assertFalse(effects(mob(l, 2)).contains("glowing"));
        // Only zombie 3, left at 9 of 20, glows.
        assertTrue(effects(mob(l, 3)).contains("glowing"));
        assertEquals("", effects(mob(l, 4)));
    }

    @Test
    void luckyHitsCritEverySecondJackpotEveryFifthAndTripleTheLoot() {
        // Wither 3 is at 100 of 300 and the player at 8 of 20. The 10-tick waits between attacks
        // come before every hit.
        Launcher l = start("give form3", "spawn wither 0.5 64 3", "spawn wither 4.5 64 4.5", "hurt 3 200",
                "hurt me 12", "tick 10");
        // The two hits print three lines for wither 2 in all: one for the first hit and two for
        // the second. The second hit's crit line, index 2, is 105.
        String out = run(l, "attack 2", "tick 10", "attack 2");
        assertEquals(3, hits(out, "wither#2").size(), "no crit on the first hit");
        assertEquals(105.0, hits(out, "wither#2").get(2), 0.01);
        assertTrue(out.contains("lucky_chime"));
        // The third and fourth hits go to wither 3. The fourth is a crit and kills it, and the 3
        // ticks let its drops spawn.
        out = run(l, "tick 10", "attack 3", "tick 10", "attack 3", "tick 3");
        assertTrue(mob(l, 3).method_29504(), "the lucky crit kills");
        assertEquals(3, count(out, "[spawn] item#"), "its drop and two copies");
        // The fifth hit is the jackpot. It kills wither 2, brings the player back to 20 and gives
        // four effects for 600 ticks.
        out = run(l, "tick 10", "attack 2");
        assertTrue(mob(l, 2).method_29504());
        assertTrue(out.contains("jackpot"));
        assertEquals(20.0f, l.player().method_6032());
        String fx = effects(l.player());
        assertTrue(fx.contains("strength V for 600t") && fx.contains("speed V for 600t")
                && fx.contains("resistance V for 600t") && fx.contains("absorption X for 600t"), fx);
        // the next lucky kill beside the fresh drops above triples only its own drop
        run(l, "spawn wither 1.5 64 3", "hurt 8 200", "tick 10");
        // The new wither is entity 8 because the drops above took the numbers in between. This
        // sixth hit again prints three item spawns, not more.
        out = run(l, "attack 8", "tick 3");
        assertTrue(mob(l, 8).method_29504());
        assertEquals(3, count(out, "[spawn] item#"), out);
    }

    @Test
    @Order(1)
    void cloverPassivesLuckBlessingCountdownAndOneRandomBuff() {
        Launcher l = start("give form3");
        // Forty ticks print the countdown twice and grant exactly one of the four buffs at level
        // II for 300 ticks.
        String out = run(l, "tick 40");
        assertTrue(effects(l.player()).contains("luck V"));
        assertEquals(2, count(out, "[actionbar] Steve: Blessing CD: "));
        assertEquals(1, Pattern.compile("Steve \\+ minecraft:(strength|speed|resistance|absorption) II for 300t")
                .matcher(out).results().count(), out);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void fortunesDomainShieldsHealsCleansesAndPulls() {
        // hurt 100 kills zombie 3, leaving its drop as entity 4. The player is at 10 health and
        // sneaking, so use casts the domain.
        Launcher l = start("give form3", "spawn zombie 0.5 64 3", "spawn zombie 4.5 64 0.5", "hurt 3 100",
                "hurt me 10", "sneak on");
        String out = run(l, "use");
        assertTrue(out.contains("Fortune's Domain activated!"));
        String fx = effects(l.player());
        assertTrue(fx.contains("luck X for 600t") && fx.contains("absorption III for 600t"), fx);
        assertTrue(run(l, "tick 1", "use").contains("⏱ [Fortune’s Domain] CD: 15s"));
        // 50 damage from zombie 2 is cancelled, so health stays at 10.
        run(l, "hurt me 50 by 2");
        assertEquals(10.0f, l.player().method_6032());
        // An effect is applied here so that the domain's cleanse has something to remove.
        l.player().method_6092(new class_1293(class_1294.field_5899, 200, 0));
        class_1542 loot = (class_1542) l.world().hostEntity(4);
        run(l, "tick 18");
        double before = loot.method_23317();
        // After 18 + 4 ticks the player has healed from 10 to 12 and the cleanse has happened. The
        // drop has either been collected or moved more than a block.
        out = run(l, "tick 4");
        assertEquals(12.0f, l.player().method_6032());
        assertFalse(effects(l.player()).contains("poison"));
        assertTrue(out.contains("LUCKY MODE: "));
        assertTrue(l.player().hostFlags().contains("glowing"));
        assertTrue(loot.method_31481() || loot.method_23317() < before - 1.0, "the drop is pulled in");
        // every hit in the domain is a lucky crit of +140
        out = run(l, "sneak off", "spawn wither 0.5 64 6", "tick 10", "attack 5");
        assertEquals(140.0, hits(out, "wither#5").get(1), 0.01);
    }

    @Test
    void gamblersBlessingSavesOneInFiveOnceAMinute() {
        Launcher l = start("give form3", "tick 1");
        int saves = 0;
        // saved keeps the number of the last player saved, for the repeat check after the loop.
        int saved = -1;
        for (int i = 0; i < 60; i++) {
            // Each player spawns 4 blocks further along x, from 10 to 246, so no two share a spot.
            run(l, "player P" + i + " " + (4 * i + 10) + " 64 20");
            String name = "P" + i;
            int n = l.world().hostEntities().stream().filter(e -> e.hostLabel().equals(name)).findFirst().get().hostNumber;
            ((class_1657) mob(l, n)).method_6122(class_1268.field_5808, FormItems.FORM3_CLOVER_HAND.method_7854());
            // 100 damage kills a 20-health player unless the blessing fires. A player who dies is
            // skipped.
            String out = run(l, "hurt " + n + " 100");
            if (mob(l, n).method_29504()) {
                continue;
            }
            saves++;
            saved = n;
            assertTrue(out.contains("[actionbar] P" + i + ": Gambler's Blessing saved you!"), out);
            assertTrue(mob(l, n).method_6032() >= 1.0f);
            String fx = effects(mob(l, n));
            assertTrue(fx.contains("regeneration V") && fx.contains("absorption III"), fx);
            // Each save prints twelve item spawns.
            assertEquals(12, count(out, "[spawn] item#"));
        }
        // At 1 in 5 over 60 tries about 12 saves are expected, and the band of 1 to 30 leaves room
        // for chance.
        assertTrue(saves >= 1 && saves <= 30, saves + " saves in 60");
        run(l, "hurt " + saved + " 100");
        assertTrue(mob(l, saved).method_29504(), "no second save within a minute");
        // A second row of players at z 40, none holding the clover, must all die.
        for (int i = 0; i < 60; i++) {
            run(l, "player Q" + i + " " + (4 * i + 10) + " 64 40");
            String name = "Q" + i;
            int n = l.world().hostEntities().stream().filter(e -> e.hostLabel().equals(name)).findFirst().get().hostNumber;
            run(l, "hurt " + n + " 100");
            assertTrue(mob(l, n).method_29504(), "no blessing without the clover in hand");
        }
    }
}
