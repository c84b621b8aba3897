/*
 * Drives the mod's forms 7 to 9 through a text-command Launcher and checks both what it prints and
 * the live entities it exposes. Each test gets a new Launcher whose Launcher.out prints into buf;
 * run sends commands and returns only the text printed during that call, while mob, hp and amp
 * read entities and effect levels directly. Tests run in @Order sequence, and lastWrathMs is the
 * only static state they share, so both Divine Wrath tests can wait out its cooldown. Real-time
 * sleeps sit beside tick commands wherever a form's window is measured in wall-clock time rather
 * than in ticks.
 */
package teltenex.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import teltenex.component.CrazySlotsComponents;
import teltenex.form.projectile.ArcaneBoltEntity;
import teltenex.form.projectile.ConsecrationEntity;
import teltenex.form.projectile.MagicMissileEntity;
import teltenex.registry.ModEntities;

/** Forms 7–9 (Katana, Arcane Staff, Holy Scepter) through the launcher; one test a job of the issue. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Forms7to9Test {
    /**
     * Item ids and the mod's sound names both carry this prefix, and give commands append a form
     * name to it.
     */
    private static final String NS = "crazy-slots-zzprrpyz:";
    // Divine Wrath's 8 s cooldown is kept per player (Steve's UUID is the same in every start of this JVM): its test
    // runs first and the Consecration test, which needs it again, last
    private static long lastWrathMs;
    // poison, wither, slowness, weakness, blindness, hunger: what the Consecration zone takes off allies
    private static final List<class_6880<class_1291>> DEBUFFS = List.of(class_1294.field_5899, class_1294.field_5920,
            class_1294.field_5909, class_1294.field_5911, class_1294.field_5919, class_1294.field_5903);
    /**
     * Collects everything the launcher prints for this test instance.
     */
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private Launcher l;

    @BeforeEach
    void start() {
        // Autoflush makes every printed line reach buf at once, so run sees all the output when it
        // reads the buffer.
        Launcher.out = new PrintStream(buf, true, StandardCharsets.UTF_8);
        l = Launcher.start();
    }

    private String run(String... commands) {
        // Clears earlier output so the returned text holds only what these commands printed, which
        // the substring checks and match counts below depend on.
        buf.reset();
        for (String c : commands) {
            l.command(c);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * Casts the launcher's entity with id n; the mana storm test relies on a removed id reading
     * back as null.
     */
    private class_1309 mob(int n) {
        return (class_1309) l.world().hostEntity(n);
    }

    private float hp(int n) {
        return mob(n).method_6032();
    }

    /**
     * Matches effects by identity of their held values and returns the amplifier (0 is level I),
     * or -1 when the entity lacks the effect, which tests use to assert removal.
     */
    private static int amp(class_1309 e, class_6880<class_1291> type) {
        for (class_1293 fx : e.method_6026()) {
            if (fx.method_5579().comp_349() == type.comp_349()) return fx.hostAmplifier();
        }
        return -1;
    }

    private static void sleep(long ms) throws InterruptedException {
        // Zero or negative waits are skipped, so callers can pass a deadline minus now without
        // first checking whether it has passed.
        if (ms > 0) Thread.sleep(ms);
    }

    @Test
    @Order(2)
    void katanaEquipReadySwingSlashAndHalfSecondQuickDrawWindow() throws InterruptedException {
        run("give " + NS + "form7", "spawn wither 0.5 64 2.5", "spawn wither 4 64 0.5");
        sleep(600); // an earlier equip window has run out, so the cleanup lets the katana show READY again
        assertTrue(run("tick 25").contains("[actionbar] Steve: 居合 READY"));
        sleep(600); // the window is over: a hit gives only the fail sound
        // Once the window is over, an attack plays katana_draw with the fail sound and the target
        // keeps most of its health.
        String fail = run("attack 2");
        assertTrue(fail.contains("crazy-slots-zzprrpyz:katana_draw") && fail.contains("minecraft:field_14624"));
        assertTrue(hp(2) > 250);
        run("tick 10");
        // The two ticks after the swing let the slash sound and its particle line print.
        String slash = run("swing", "tick 2");
        assertTrue(slash.contains("[sound] crazy-slots-zzprrpyz:katana_slash"));
        assertTrue(slash.contains("minecraft:field_11207 x16"));
        run("attack 3"); // right after the swing: a quick strike
        assertFalse(mob(3).method_5805());
    }

    @Test
    @Order(3)
    void katanaQuickStrike() {
        run("give " + NS + "form7", "spawn wither 0.5 64 2.5", "spawn wither 0.5 64 6",
                "spawn wither 5 64 0.5", "spawn wither 7 64 0.5", "spawn wither 9 64 0.5", "spawn wither 11 64 0.5",
                "hurt me 13", "tick 20", "swing", "tick 2");
        run("attack 2");
        assertFalse(mob(2).method_5805());             // 9999 to the target
        assertEquals(100.0f, hp(3), 0.01f);            // 200 to the one in the line ahead
        assertEquals(5, amp(l.player(), class_1294.field_5904)); // a kill: Speed VI
        float afterFirst = l.player().method_6032();
        run("tick 21");
        assertEquals(95.0f, hp(3), 0.01f);             // bleeding 5 a second
        // Health starts at 7 (20 minus hurt me 13), so 17 means the +10 and 20 means a full heal,
        // which is counted here.
        int fullHeals = afterFirst == 20.0f ? 1 : 0;
        assertTrue(afterFirst == 17.0f || afterFirst == 20.0f, "+10 health");
        for (int n = 4; n <= 6; n++) {
            // Hurting by current health minus 7 resets health to 7 before each strike, so 17 and
            // 20 can be told apart afterwards; at 17, for example, the command deals 10.
            run("tick 6", "hurt me " + (l.player().method_6032() - 7.0f), "attack " + n);
            assertFalse(mob(n).method_5805());
            // Only the first three strikes are checked for heals; the strike on mob 6 is checked
            // just for the kill.
            if (n < 6) {
                float h = l.player().method_6032();
                assertTrue(h == 17.0f || h == 20.0f);
                if (h == 20.0f) fullHeals++;
            }
        }
        assertEquals(1, fullHeals, "the 3rd strike in 5 s heals fully, once");
        // Mob 7 is the fifth kill, counting mob 2.
        run("tick 6", "attack 7");
        assertEquals(4, amp(l.player(), class_1294.field_5913)); // 5 kills: Jump Boost V
    }

    @Test
    @Order(4)
    void katanaGuardReflectLastStandAndReach() throws InterruptedException {
        // Reach is read before the form is given, so the assertion after it measures only the
        // added 3.0.
        double reach = l.player().method_5996(class_5134.field_47759).hostValue();
        run("give " + NS + "form7", "spawn zombie 3 64 0.5", "spawn wither 0.5 64 2.5", "spawn wither 0.5 64 6", "tick 1");
        assertEquals(reach + 3.0, l.player().method_5996(class_5134.field_47759).hostValue(), 1e-9);
        sleep(550); // no swing in the last 500 ms
        run("sneak on", "hurt me 3 by 2", "tick 1");
        assertEquals(1, amp(l.player(), class_1294.field_5907)); // Resistance II
        // Mob 2 is the zombie, spawned first; 8 left means 12 of its 20 health came back to it.
        assertEquals(8.0f, hp(2), 0.01f);                          // 12 reflected
        assertTrue(mob(2).method_18798().method_1033() > 0.5);    // with knockback
        // A second hit inside the same second reflects nothing, leaving 8.
        run("hurt me 3 by 2", "tick 1");
        assertEquals(8.0f, hp(2), 0.01f);                          // once a second
        // Standing up ends the guard, and the 10 damage then triggers LAST STAND.
        String ls = run("sneak off", "hurt me 10", "tick 1");
        assertTrue(ls.contains("[actionbar] Steve: LAST STAND!"));
        assertEquals(9, amp(l.player(), class_1294.field_5910));
        assertEquals(2, amp(l.player(), class_1294.field_5907));
        // Mob 4 stands 3.5 blocks behind mob 3 on the same line, so the quick strike's line damage
        // (600, against its 300) kills it.
        run("tick 20", "swing", "tick 2", "attack 3");
        assertFalse(mob(4).method_5805()); // the line's 200 ×3
        assertTrue(run("tick 1", "hurt me 10", "tick 1").contains("LAST STAND!"), "again once back above 30 %");
    }

    @Test
    @Order(5)
    void katanaLightningStepWavesAndDash() throws InterruptedException {
        run("give " + NS + "form7", "spawn wither 0.5 64 15", "spawn zombie 1.5 64 17", "spawn wither 9.5 64 0.5",
                "spawn wither 0.5 64 30", "spawn wither 4 64 21", "hurt 6 200");
        sleep(600);
        run("tick 25"); // a fresh equip window
        // Marks the start of the fresh window; the later sleep is measured from it.
        long equipped = System.currentTimeMillis();
        sleep(250);
        // Crouching with use starts the move; the second use on the next line only prints the
        // cooldown.
        String out = run("sneak on", "use");
        assertTrue(run("use").contains("⏱ [Tenshin Kassatsu] CD: 6s")); // 6 s cooldown
        out += run("tick 16");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts wither#4
        // damage lines even when one ends the text; three waves of 24 take it from 300 to 228.
        assertEquals(3, out.split("wither#4 \\d+\\.\\d -> ", -1).length - 1); // three waves within 12
        assertEquals(228.0f, hp(4), 0.01f);
        assertEquals(20.5, l.player().method_23321(), 0.01);                 // the dash: 20 blocks on
        assertTrue(out.contains("wither#2 300.0 -> 150.0"));                 // 150 on the path
        assertTrue(mob(2).method_18798().field_1350 < -1.0);                 // knocked back
        assertFalse(mob(3).method_5805());
        assertTrue(mob(3).method_5809());                                    // set on fire
        // Mob 5 at z 30 lies beyond the 20-block dash and is left untouched.
        assertEquals(300.0f, hp(5), 0.01f);
        assertEquals(4, amp(l.player(), class_1294.field_5904));
        assertEquals(3, amp(l.player(), class_1294.field_5910));
        assertEquals(0, amp(l.player(), class_1294.field_5905));
        // a hit in the dash's 400 ms after the quick-draw window closed: a target below 30 % is executed
        sleep(equipped + 530 - System.currentTimeMillis());
        String hit = run("sneak off", "attack 6");
        assertTrue(hit.contains("crazy-slots-zzprrpyz:flash_step"));
        assertFalse(mob(6).method_5805());
        run("tick 21");
        assertTrue(hp(2) < 150.0f); // bleeding
        assertEquals(2, amp(l.player(), class_1294.field_5907)); // Resistance III once the short 255 ends
    }

    @Test
    @Order(6)
    void staffBoltsFromSwingAndHit() {
        run("give " + NS + "form8", "spawn wither 0.5 64 5", "spawn wither 0.5 64 7.5", "spawn wither 0.5 64 12", "tick 20");
        String swing = run("swing", "tick 10");
        // The swing's bolt takes 1.8 from the nearest wither, from 300.0 to 298.2.
        assertTrue(swing.contains("wither#2 300.0 -> 298.2 (player by Steve)"));
        assertEquals(300.0f, hp(3), 0.01f); // the first one met stops the bolt
        assertEquals(300.0f, hp(4), 0.01f); // 6 ticks of 1.2 blocks do not reach it
        // The wither spawned at z 2 becomes mob 5, and attacking it fires a bolt whose 1.8 lands
        // within the next 2 ticks.
        run("spawn wither 0.5 64 2", "tick 10", "attack 5");
        float afterHit = hp(5);
        run("tick 2");
        assertEquals(afterHit - 1.8f, hp(5), 0.01f);
        // A second hit straight after the first adds no bolt damage.
        run("attack 5");
        afterHit = hp(5);
        run("tick 2");
        assertEquals(afterHit, hp(5), 0.01f); // at most one bolt per 10 ticks from hits
    }

    @Test
    @Order(7)
    void staffManaStorm() {
        run("give " + NS + "form8", "player Alex 5.5 64 0.5", "tick 20");
        // The stack reference is kept, so later MANA_DATA writes and reads act on the staff the
        // player holds.
        class_1799 staff = l.player().method_6047();
        // 50 mana is below the cost, so this first channel ends in NOT ENOUGH MANA.
        staff.method_57379(CrazySlotsComponents.MANA_DATA, new CrazySlotsComponents.ManaData(50, 0L));
        run("sneak on", "use", "tick 1");
        assertEquals(255, amp(l.player(), class_1294.field_5909));
        assertEquals(10, amp(l.player(), class_1294.field_5901));
        // Running 2.1 s passes the 2 s channel before the release.
        String poor = run("run 2.1", "release");
        // The bar allows 50 to 59 because mana regenerates during the channel.
        assertTrue(Pattern.compile("\\[actionbar\\] Steve: ⬢ MANA: [█░]{10} 5\\d/200").matcher(poor).find());
        assertTrue(poor.contains("[actionbar] Steve: NOT ENOUGH MANA!"));
        assertFalse(poor.contains("mana_storm"));
        // 150 is enough for one cast: 150 − 100 leaves the 50 to 59 checked below.
        staff.method_57379(CrazySlotsComponents.MANA_DATA, new CrazySlotsComponents.ManaData(150, 0L));
        // Moving the player one block in the middle of the channel breaks it.
        assertTrue(run("use", "tick 1", "tp 1.5 64 0.5", "tick 1").contains("[actionbar] Steve: CHANNEL INTERRUPTED"));
        String cast = run("run 2.3");
        // The storm appears at the position the player was moved to.
        assertTrue(cast.contains("[spawn] mana_storm#3 at (1.50, 64.10, 0.50)"));
        int mana = staff.method_58694(CrazySlotsComponents.MANA_DATA).mana();
        assertTrue(mana >= 50 && mana < 60, "100 spent"); // (a late tick may regenerate a point)
        cast += run("tick 10");
        // 8 magic damage and a random debuff
        assertTrue(cast.contains("Alex 20.0 -> 12.0 (magic)\n[effect] Alex + "), cast);
        // The storm runs out over these 210 ticks; wither 4, spawned inside it, ends with
        // amplifier 9, and mob(3) reading null shows the storm entity is gone.
        run("tick 150", "spawn wither 3.5 64 0.5", "tick 60");
        assertEquals(9, amp(mob(4), class_1294.field_5911)); // Weakness X at the end
        assertTrue(mob(3) == null);
    }

    @Test
    @Order(7)
    void staffChannelEndsWithTheUseOrTheCrouch() {
        // The release after 5 ticks and the standing up below each have to restart the 2 s count.
        run("give " + NS + "form8", "tick 20", "sneak on", "use", "tick 5", "release", "run 2.1");
        assertFalse(run("use", "tick 2").contains("mana_storm"), "a new 2 s channel after a release");
        run("sneak off", "run 2.1");
        assertFalse(run("sneak on", "tick 2").contains("mana_storm"), "a new 2 s channel after standing up");
        // Ends the held use so no channel outlives the test.
        run("release");
    }

    @Test
    @Order(8)
    void staffPassives() {
        // The zombies stand 40 and 60 blocks away, and the water and lava sit right below the
        // player.
        run("give " + NS + "form8", "spawn zombie 40 64 0.5", "spawn zombie 0.5 64 60",
                "block 0 62 -1 water", "block 1 62 0 lava", "tick 20");
        assertEquals(0, amp(l.player(), class_1294.field_5918));
        assertEquals(0, amp(l.player(), class_1294.field_5925));
        assertEquals(0, amp(mob(2), class_1294.field_5912));
        // The glow reaches the zombie at 40 blocks but not the one at 60.
        assertEquals(-1, amp(mob(3), class_1294.field_5912));
        // Both liquid blocks have been replaced by the blocks checked here.
        assertTrue(l.world().method_8320(new class_2338(0, 62, -1)).method_27852(class_2246.field_10295));
        assertTrue(l.world().method_8320(new class_2338(1, 62, 0)).method_27852(class_2246.field_10540));
    }

    @Test
    @Order(12)
    void arcaneBoltFliesTwoBlocksATick() {
        // The bolt is built straight from the world and the player, without any form.
        ArcaneBoltEntity bolt = new ArcaneBoltEntity(l.world(), l.player());
        l.world().method_8649(bolt);
        run("tick 5");
        // 5 ticks × 2 blocks = 10, so the bolt's z starts near 0.8.
        assertEquals(10.8, bolt.method_23321(), 0.01);
    }

    @Test
    @Order(13)
    void magicMissileSplitsIntoFiveOnceAndSparesItsCaster() {
        run("spawn zombie 0.5 64 6");
        class_1309 zombie = mob(2);
        // A missile worth 18 flies from the player toward the zombie at z 6.
        l.world().method_8649(new MagicMissileEntity(l.world(), l.player(), 18f));
        String hit = run("tick 8");
        assertEquals(0.0f, zombie.method_6032(), 0.01f);
        // Five spawn lines mean one split into five minis, none of which split again.
        assertEquals(5, hit.split("\\[spawn\\] magic_missile", -1).length - 1, "five minis that split no further");
        MagicMissileEntity back = new MagicMissileEntity(l.world(), l.player(), 18f);
        // Placed at z 4 and moving back 1.8 a tick, it flies straight at the player.
        back.method_23327(0.5, 65.5, 4.0);
        back.method_18799(new class_243(0, 0, -1.8));
        l.world().method_8649(back);
        run("tick 4");
        assertEquals(20.0f, l.player().method_6032(), 0.01f, "its caster is not hit");
        // This missile has no owner and falls 1.8 a tick from y 65 at z 12.5 until it hits the
        // ground.
        MagicMissileEntity loaded = new MagicMissileEntity(ModEntities.MAGIC_MISSILE, l.world()); // made by its type, no owner
        loaded.method_23327(0.5, 65.0, 12.5);
        loaded.method_18799(new class_243(0, -1.8, 0));
        l.world().method_8649(loaded);
        String blast = run("tick 2");
        // Without an owner the split still prints no error line and still makes five.
        assertFalse(blast.contains("[error]"), blast);
        assertEquals(5, blast.split("\\[spawn\\] magic_missile", -1).length - 1);
    }

    @Test
    @Order(1)
    void scepterDivineWrath() throws InterruptedException {
        // On the first run lastWrathMs is 0, so the deadline is long past and sleep returns at
        // once; later it waits until 8.1 s after the last wrath.
        sleep(lastWrathMs + 8100 - System.currentTimeMillis());
        run("give " + NS + "form9", "spawn wither 0.5 64 2.5", "spawn wither 3.5 64 4.5", "spawn wither 30.5 64 0.5",
                "spawn zombie -3.5 64 5", "hurt 2 100", "hurt me 15", "tick 1");
        String wrath = run("attack 2");
        // Set straight after the attack, this is the cooldown start both wrath tests wait from.
        lastWrathMs = System.currentTimeMillis();
        assertFalse(mob(2).method_5805());                  // undead at <= 50 % finished
        assertEquals(200.0f, hp(3), 0.01f);                  // 100 to undead around
        assertEquals(0, amp(mob(3), class_1294.field_5919));
        assertEquals(300.0f, hp(4), 0.01f);
        assertTrue(mob(5).method_5809());                    // set on fire
        // Hurt to 5, the player would reach 25 with +20, but health stays at 20.
        assertEquals(20.0f, l.player().method_6032(), 0.01f);
        assertTrue(wrath.contains("[actionbar] Steve: +20 HP (Divine Wrath)"));
        assertTrue(wrath.contains("[spawn] consecration_zone"));
        String near = run("spawn wither 4.5 64 4.5", "tick 20");
        // The greedy (?s) pattern keeps the id from the last wither spawn line, which is the
        // wither just spawned.
        int n = Integer.parseInt(near.replaceAll("(?s).*\\[spawn\\] wither#(\\d+).*", "$1"));
        float before = hp(3), beside = hp(n);
        String again = run("attack 3");                        // cooldown running: the target only
        // Within the cooldown mob 3 loses at least 100 and under 130, while the new wither beside
        // it loses nothing.
        assertTrue(before - hp(3) >= 100.0f && before - hp(3) < 130.0f);
        assertEquals(beside, hp(n), 0.01f);
        assertFalse(again.contains("consecration_zone"));
    }

    @Test
    @Order(11)
    void scepterConsecrationZone() throws InterruptedException {
        sleep(lastWrathMs + 8100 - System.currentTimeMillis());
        // Slot 0 is selected for the attack; slot 1 is picked later to shoot the frost arrow.
        run("give " + NS + "form9", "slot 1", "give " + NS + "form6", "slot 0", "spawn wither 0.5 64 2.5", "tick 20");
        for (class_6880<class_1291> bad : DEBUFFS) {
            // Puts all six DEBUFFS on the player so the zone's removal of each can be checked.
            l.player().method_6092(new class_1293(bad, 200, 0));
        }
        run("attack 2");
        lastWrathMs = System.currentTimeMillis();
        float h = hp(2);
        // A single tick inside the zone deals magic damage to mob 2.
        String tick = run("tick 1");
        assertTrue(tick.contains("(magic)") && hp(2) < h);
        assertEquals(4, amp(mob(2), class_1294.field_5911));
        assertEquals(2, amp(mob(2), class_1294.field_5909));
        assertEquals(4, amp(l.player(), class_1294.field_5924));
        assertEquals(2, amp(l.player(), class_1294.field_5907));
        assertEquals(1, amp(l.player(), class_1294.field_5904));
        for (class_6880<class_1291> bad : DEBUFFS) {
            assertEquals(-1, amp(l.player(), bad));
        }
        // an arrow shot away from every mob is removed inside the zone
        String shot = run("slot 1", "look 180 0", "use", "tick 10", "release", "tick 1");
        assertTrue(shot.contains("[spawn] frost_arrow#4") && shot.contains("[removed] frost_arrow#4"));
        // orElseThrow fails the test if no zone exists, and keeping the entity lets its removal be
        // checked after it expires.
        class_1297 zone = l.world().hostEntities().stream().filter(e -> e instanceof ConsecrationEntity).findFirst().orElseThrow();
        run("tick 290");
        assertTrue(zone.method_31481());
    }

    @Test
    @Order(9)
    void scepterDivineResurrection() {
        // Ids here: the withers at z 10.5 and z 14.5 are mobs 2 and 3, the armor stand is 4, and
        // Alex is 5.
        run("give " + NS + "form9", "spawn wither 0.5 64 10.5", "spawn wither 0.5 64 14.5", "spawn armor_stand 2 64 2",
                "player Alex 2 64 2", "hurt me 10", "tick 1", "sneak on", "use", "tick 21");
        // Over 21 ticks two one-second steps of 4 take mob 2 from 300 to 292.
        assertEquals(292.0f, hp(2), 0.01f);  // 4 a second within 12
        assertEquals(12.0f, hp(5), 0.01f);   // other players too
        assertEquals(300.0f, hp(3), 0.01f);
        assertEquals(20.0f, hp(4), 0.01f);   // not hostile, not a player
        // Hurt to 10, the caster gains 1 on each of the two steps, ending at 12.
        assertEquals(12.0f, l.player().method_6032(), 0.01f); // the caster heals 1 a second
        assertTrue(run("use").contains("⏱ [Divine Resurrection] CD: 60s"));
        run("tick 1");
        // One more tick does not reach the next one-second step, so the health stays at 292.
        assertEquals(292.0f, hp(2), 0.01f);
    }

    @Test
    @Order(10)
    void scepterPassives() {
        // Mob 2 is the zombie 30 blocks away, mob 3 the wither, and Alex is mob 4, hurt to 10.
        run("give " + NS + "form9", "spawn zombie 30 64 0.5", "spawn wither 0.5 64 10.5", "player Alex 2 64 2",
                "hurt 4 10", "tick 40");
        assertEquals(0, amp(mob(2), class_1294.field_5912));  // hostile within 50 glow
        assertEquals(296.0f, hp(3), 0.01f);                     // holy aura: 4 to hostiles within 15
        assertEquals(4, amp(mob(3), class_1294.field_5911));
        // Alex goes from 10 to 15 with the +5.
        assertEquals(15.0f, hp(4), 0.01f);                      // allies +5
        assertEquals(4, amp(mob(4), class_1294.field_5924));
        // 19.6 would leave 0.4, but Angel's Grace holds the player at 1.0.
        String grace = run("hurt me 19.6", "tick 1");
        assertTrue(grace.contains("[actionbar] Steve: ANGEL'S GRACE"));
        assertEquals(1.0f, l.player().method_6032(), 0.01f);
        assertEquals(9, amp(l.player(), class_1294.field_5907));
        // 0.6 more takes 1.0 down to 0.4, since Grace cannot trigger again so soon.
        run("hurt me 0.6", "tick 1");
        assertTrue(l.player().method_6032() < 0.5f); // once in 2 minutes
    }
}
