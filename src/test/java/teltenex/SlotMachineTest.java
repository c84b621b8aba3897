/*
 * Drives the Crazy Slots item end to end through the Launcher. Each test starts a fresh launcher
 * whose output lands in buf, issues text commands such as give, use, tick and drop, then checks
 * the world, the player's inventory and tags, item components and the captured text. printed
 * drains the buffer, so each check sees only what was printed since the previous drain.
 * crazySlotsItems and data read state back, and rolled runs the full 80-tick roll so later tests
 * start from a handed-out weapon.
 */
package teltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import teltenex.component.CrazySlotsComponents;
import teltenex.component.CrazySlotsComponents.CrazySlotsData;
import teltenex.form.projectile.FrostArrowEntity;
import teltenex.item.BaseFormItem;
import teltenex.item.CrazySlotsItem;
import teltenex.util.TaskScheduler;

/** The slot machine: the roll, the contract, the lore and the client's roll effects, run through the launcher. */
class SlotMachineTest {
    /**
     * Display names of forms 1 to 9 in order, so NAMES[n - 1] names form n. The boss bar test
     * indexes this array by activeForm, and the lore test expects these exact lines after the base
     * item's header.
     */
    private static final String[] NAMES = {"Reaper's Scythe", "Scythe", "Clover Hand", "Carbine Rifle", "Titan Hammer",
            "Frost Bow", "Katana", "Arcane Staff", "Holy Scepter"};
    /**
     * Sink for everything the launcher prints. start points Launcher.out at it, and printed
     * empties it.
     */
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    private Launcher start() {
        // Launcher.out is set before Launcher.start so that startup output already lands in buf.
        // The stream autoflushes, so buf is current after every command.
        Launcher.out = new PrintStream(buf, true, StandardCharsets.UTF_8);
        return Launcher.start();
    }

    /** What the launcher printed since the last call. */
    private String printed() {
        String s = buf.toString(StandardCharsets.UTF_8);
        // The reset comes right after the read so that a later check cannot match text from
        // earlier commands. Some tests call printed() and ignore the result just to throw output
        // away.
        buf.reset();
        return s;
    }

    private static boolean slowed(class_1309 e) {
        // True when any active effect on the entity has type class_1294.field_5909. The roll tests
        // expect it on the player during the roll, and expect it gone once the roll ends or is
        // cancelled.
        return e.method_6026().stream().anyMatch(fx -> fx.method_5579() == class_1294.field_5909);
    }

    private static int crazySlotsItems(class_3222 p) {
        int n = 0;
        // Walks every inventory slot up to method_5439 and counts stacks whose item is a
        // CrazySlotsItem. A stack holding any other item adds nothing.
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            if (p.method_31548().method_5438(i).method_7909() instanceof CrazySlotsItem) n++;
        }
        return n;
    }

    private static CrazySlotsData data(class_1799 stack) {
        // Reads the roll contract from the stack: active form, expiration tick and owner, as used
        // by the tests below.
        return stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
    }

    /** Starts, gives the Crazy Slots item, right-clicks it and runs the 80 ticks of the roll. */
    private Launcher rolled() {
        Launcher l = start();
        l.command("give crazy_slots_base");
        l.command("use");
        // 80 ticks is the whole roll. The first test shows the weapon appears on tick 80, not on
        // tick 79.
        l.command("tick 80");
        return l;
    }

    @Test
    void rollRisesSpinsAndHandsOutTheRolledForm() {
        Launcher l = start();
        class_3222 p = l.player();
        l.command("give crazy_slots_base");
        l.command("use");
        // With nothing else spawned, the stand created by use is entity 2. Its tags tie it to the
        // roll, the animation and the owner's UUID.
        class_1531 stand = assertInstanceOf(class_1531.class, l.world().hostEntity(2));
        assertTrue(stand.method_5752().containsAll(List.of("CRAZY_SLOTS_ROLL", "CRAZY_SLOTS_ANIMATION", "OWNER_" + p.method_5667())));
        assertTrue(stand.hostInvisible());
        // The player is tagged and slowed for the whole roll. Both checks are repeated after tick
        // 80 to see them cleared.
        assertTrue(p.method_5752().contains("CRAZY_SLOTS_ROLLING"));
        assertTrue(slowed(p));
        // Height and yaw are captured before the ticks, so rising and spinning can be measured as
        // differences.
        double y0 = stand.method_23318();
        float yaw0 = stand.method_36454();
        // 79 ticks is one short of the end. The stand has risen more than 1.5 blocks and holds a
        // form item, but the player is still tagged as rolling.
        l.command("tick 79");
        assertTrue(stand.method_23318() > y0 + 1.5, "the stand rises");
        assertTrue(stand.method_36454() != yaw0, "the stand spins");
        assertInstanceOf(BaseFormItem.class, stand.method_6047().method_7909());
        assertTrue(printed().contains("[sound] crazy-slots-zzprrpyz:slot_machine_spin"));
        assertTrue(p.method_5752().contains("CRAZY_SLOTS_ROLLING"), "still rolling after 79 ticks");

        l.command("tick 1");
        String out = printed();
        class_1799 weapon = p.method_6047();
        // The rolled form number n links every later check: the registry id form<n>, the
        // TIMER_DATA form id, the single entry of the colors list, the subtitle and the spawn
        // sound.
        int n = data(weapon).activeForm();
        assertSame(class_7923.field_41178.hostGet("crazy-slots-zzprrpyz:form" + n), weapon.method_7909());
        // The contract runs 6000 ticks from the current world time, which is five minutes at 20
        // ticks a second.
        assertEquals(l.world().method_8510() + 6000, data(weapon).expirationTime());
        assertEquals(p.method_5667(), data(weapon).owner());
        assertEquals(n, weapon.method_58694(CrazySlotsComponents.TIMER_DATA).formId());
        assertEquals(List.of(n), weapon.method_58694(class_9334.field_49637).colors());
        assertTrue(out.contains("[title] Steve: ✦ CRAZY SLOTS ✦\n[subtitle] Steve: FORM #" + n + "\n"), out);
        assertTrue(out.contains("[sound] crazy-slots-zzprrpyz:form_spawn_" + n + " "), out);
        // The base item is consumed: no CrazySlotsItem is left and the stand is removed
        // (method_31481). After that, the rolling tag and the effect are cleared.
        assertEquals(0, crazySlotsItems(p));
        assertTrue(stand.method_31481());
        assertFalse(p.method_5752().contains("CRAZY_SLOTS_ROLLING"));
        assertFalse(slowed(p));
    }

    @Test
    void aSecondCrazySlotsItemStopsTheRoll() {
        Launcher l = start();
        l.command("give crazy_slots_base");
        // The second copy goes into slot 1, so the player holds two Crazy Slots stacks when using
        // the one in slot 0.
        l.command("slot 1");
        l.command("give crazy_slots_base");
        l.command("use");
        assertTrue(printed().contains("[actionbar] Steve: You cannot own multiple Crazy Slots."));
        // Even after 100 ticks the refused use has spawned nothing, both stacks are kept and the
        // player is not slowed.
        l.command("tick 100");
        assertNull(l.world().hostEntity(2), "no stand");
        assertEquals(2, crazySlotsItems(l.player()));
        assertFalse(slowed(l.player()));
    }

    @Test
    void droppingTheItemDuringTheRollCancelsItAndReturnsTheItem() {
        Launcher l = start();
        class_3222 p = l.player();
        l.command("give crazy_slots_base");
        l.command("use");
        l.command("tick 30");
        // Dropping at tick 30 takes the stack out of the inventory at once. The cancellation and
        // the return of the stack happen on the next tick.
        l.command("drop");
        assertEquals(0, crazySlotsItems(p));
        // Earlier output is discarded, so the action bar check sees only what the cancelling tick
        // prints.
        printed();
        l.command("tick 1");
        assertTrue(printed().contains("[actionbar] Steve: Animation cancelled - Crazy Slots returned to inventory"));
        assertEquals(1, crazySlotsItems(p));
        // Entity 3 is the dropped item. It is removed along with the stand, and the stack is back
        // in the inventory.
        assertNull(l.world().hostEntity(2), "the stand is gone");
        assertNull(l.world().hostEntity(3), "the dropped item is gone");
        assertFalse(p.method_5752().contains("CRAZY_SLOTS_ROLLING"));
        assertFalse(slowed(p));
        // Waiting well past the 80-tick mark shows that a cancelled roll hands out no form.
        l.command("tick 100");
        assertInstanceOf(CrazySlotsItem.class, p.method_6047().method_7909(), "no weapon is handed out");
    }

    @Test
    void theContractShowsABossBarAndExpiresBackToCrazySlots() {
        Launcher l = rolled();
        class_3222 p = l.player();
        CrazySlotsData contract = data(p.method_6047());
        // activeForm is 1-based, hence the minus one.
        String name = NAMES[contract.activeForm() - 1];
        // This stops one tick before expirationTime. Read on the tick the roll ended,
        // expirationTime is 6000 ahead, so this runs 5999 ticks.
        l.command("tick " + (contract.expirationTime() - l.world().method_8510() - 1));
        String out = printed();
        // Each of the four samples must have been printed with its exact percentage and colour at
        // some point while the time ran down.
        for (String bar : List.of(": 100% green", ": 75% green", ": 40% yellow", ": 10% red")) {
            assertTrue(out.contains("[bossbar] " + name + bar + "\n"), bar);
        }
        assertInstanceOf(BaseFormItem.class, p.method_6047().method_7909(), "not expired one tick before");

        l.command("tick 20");
        out = printed();
        class_1799 back = p.method_6047();
        assertInstanceOf(CrazySlotsItem.class, back.method_7909());
        // The returned base item carries form 1, expiration 0 and the same owner, so the binding
        // survives the swap. The expiry also prints a "(removed)" marker.
        assertEquals(1, data(back).activeForm());
        assertEquals(0, data(back).expirationTime());
        assertEquals(p.method_5667(), data(back).owner());
        assertTrue(out.contains("[chat] Steve: ⚡ Nen contract expired! Crazy Slots returned."), out);
        assertTrue(out.contains("[sound] crazy-slots-zzprrpyz:crazy_slots_expire "), out);
        assertTrue(out.contains("(removed)"), out);
    }

    @Test
    void aReconnectedPlayerWithARunningContractSeesTheBossBar() {
        Launcher l = rolled();
        // The weapon is kept aside because the reconnected player is a new object whose inventory
        // the test refills by hand.
        class_1799 weapon = l.player().method_6047();
        l.command("tick 20");
        l.command("disconnect");
        l.command("player Steve 0.5 64 0.5");
        // The player added as Steve is found again through the UUID of the one who left.
        class_3222 back = l.server().method_3760().method_14602(l.player().method_5667());
        back.method_31548().method_5447(0, weapon); // the inventory comes back with the player, as the game loads it
        // Output is cleared so that only the next 20 ticks are searched for the bar being shown.
        printed();
        l.command("tick 20");
        assertTrue(printed().contains("(shown to Steve)"), "the bar is shown to the player who came back");
    }

    @Test
    void loreOnTheTooltipAndEveryTwentyTicks() {
        Launcher l = start();
        l.command("give crazy_slots_base");
        l.command("tooltip");
        // The expected base tooltip is the form line, a blank line, then one "⚔ name" line per
        // form in NAMES order.
        List<String> expected = new ArrayList<>(List.of("Form: Original", ""));
        for (String n : NAMES) expected.add("⚔ " + n);
        StringBuilder tooltip = new StringBuilder();
        for (String line : expected) tooltip.append("[tooltip] ").append(line).append('\n');
        // contains with the whole StringBuilder matches the block as one run of text, so the order
        // and adjacency of the lines are checked too.
        assertTrue(printed().contains(tooltip), "base item lore");

        // The form 5 item goes into slot 1 and slot 0 is selected again, so the lore must be
        // written to a stack that is not held.
        l.command("slot 1");
        l.command("give form5");
        l.command("slot 0");
        class_1799 hammer = l.player().method_31548().method_5438(1);
        // Right after give there is no lore yet. It appears only after 20 ticks.
        assertNull(hammer.method_58694(class_9334.field_49632));
        l.command("tick 20");
        class_9290 lore = hammer.method_58694(class_9334.field_49632);
        List<String> lines = lore.hostLines().stream().map(class_2561::hostPlain).toList();
        assertEquals(List.of("CRAZY SLOTS #5", "TITAN HAMMER", "", "⚔ Damage: 60.0", "⚡ Speed: 0.8", "➟ Reach: 5.0m", "",
                "» TITAN'S WRATH", "  Meteor dive smashing foes and ground", "  Cooldown: 12s", ""), lines.subList(1, 12));
        assertEquals(List.of("CONTROLS:", "▸ Left: Basic Attack", "▸ Shift+Right: Special"), lines.subList(13, 16));
    }

    @Test
    void theClientShowsTheRollAndRevealParticlesAndFrostArrowTrails() {
        Launcher l = start();
        // A frost arrow placed by hand 6 blocks ahead shows its client trail, one particle, on the
        // first tick.
        FrostArrowEntity arrow = new FrostArrowEntity(l.world(), l.player());
        arrow.method_5814(0.5, 64.0, 6.5);
        l.world().method_8649(arrow);
        l.command("tick 1");
        assertTrue(printed().contains("[client particles] minecraft:snowflake x1\n"), "trail on the frost arrow");
        // The arrow is removed so its trail does not show up in the roll's particle checks below.
        arrow.method_31472();

        l.command("give crazy_slots_base");
        l.command("use");
        l.command("tick 1");
        assertTrue(printed().contains("[client particles] minecraft:field_11215 x30, minecraft:field_11214 x10\n"));
        l.command("tick 79");
        int n = data(l.player().method_6047()).activeForm();
        // The expected reveal particle depends on the form group. Forms 1 to 3 give field_11215, 4
        // to 6 give field_11207 and 7 to 9 give field_11216. For form 5, n <= 3 is false and n <=
        // 6 is true, so it is field_11207.
        String burst = n <= 3 ? "field_11215" : n <= 6 ? "field_11207" : "field_11216";
        assertTrue(printed().contains("[client particles] minecraft:" + burst + " x40"), "reveal burst of form " + n);
    }

    @Test
    void aRepeatingTaskOfIntervalOneRunsEveryTick() {
        Launcher l = start();
        List<Long> runs = new ArrayList<>();
        TaskScheduler.scheduleRepeating(l.world(), run -> {
            runs.add(l.world().method_8510());
            // The task stops by returning true. Five recorded times mean run counts from 1, and
            // returning true on run 5 ends it after consecutive ticks.
            return run == 5;
        }, 0, 1);
        l.command("tick 10");
        // Times are compared against the first recorded tick, so the check does not depend on the
        // world's starting time.
        long t = runs.get(0);
        assertEquals(List.of(t, t + 1, t + 2, t + 3, t + 4), runs);

        runs.clear();
        // A one-element array lets the lambda read the id that scheduleRepeating returns only
        // after the lambda exists.
        int[] id = new int[1];
        id[0] = TaskScheduler.scheduleRepeating(l.world(), run -> {
            runs.add(l.world().method_8510());
            // The task cancels itself on run 2 while always returning false. Only two entries may
            // appear.
            if (run == 2) TaskScheduler.cancel(id[0]);
            return false;
        }, 0, 1);
        l.command("tick 10");
        assertEquals(2, runs.size(), "a task that cancels itself stops");
    }

    @Test
    void anotherPlayersBoundCrazySlotsStaysLocked() {
        Launcher l = start();
        l.command("give crazy_slots_base");
        class_1799 stack = l.player().method_6047();
        // Binds the held stack to a random UUID, which cannot match Steve's. The values are form
        // 1, two zero fields, an expiry 6000 ticks ahead and that owner.
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA,
                new CrazySlotsData(1, 0L, 0L, l.world().method_8510() + 6000, UUID.randomUUID()));
        l.command("sneak on");
        l.command("tick 1");
        l.command("use");
        String out = printed();
        // The refused use reports FAIL on both the client and the server.
        assertTrue(out.contains("[actionbar] Steve: You are not bound to this weapon.\nuse: client FAIL, server FAIL"), out);
    }

    @Test
    void aRollCancelledByDroppedItemsLosesNoneOfThem() {
        Launcher l = start();
        l.command("slot 1");
        l.command("give crazy_slots_base");
        // Two stacks are dropped from slots 1 and 2 before the third is used, which makes them
        // entities 2 and 3.
        l.command("drop");
        l.command("slot 2");
        l.command("give crazy_slots_base");
        l.command("drop");
        l.command("slot 0");
        l.command("give crazy_slots_base");
        l.command("use");
        l.command("tick 1");
        // Item entities 2 and 3 still in the world are added to the inventory count, so each stack
        // counts wherever it ended up. The total must stay 3.
        int onGround = (l.world().hostEntity(2) != null ? 1 : 0) + (l.world().hostEntity(3) != null ? 1 : 0);
        assertEquals(3, crazySlotsItems(l.player()) + onGround, "every Crazy Slots stack is still somewhere");
    }
}
