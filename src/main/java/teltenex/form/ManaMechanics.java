/*
 * Stores a stack's mana and the time of its last regeneration in the MANA_DATA component, capped
 * at MAX_MANA. Reads install ManaData.DEFAULT first, so any method works on a fresh stack.
 * Spending goes through trySpend. Each regen call moves the stored time forward, so it needs an
 * increasing clock.
 */
package teltenex.form;

import teltenex.component.CrazySlotsComponents;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public class ManaMechanics {

    public static final int MAX_MANA = 200;

    public static int getMana(class_1799 stack) {
        if (!stack.method_57826(CrazySlotsComponents.MANA_DATA)) {
            stack.method_57379(CrazySlotsComponents.MANA_DATA, CrazySlotsComponents.ManaData.DEFAULT);
        }
        return stack.method_58694(CrazySlotsComponents.MANA_DATA).mana();
    }

    public static void setMana(class_1799 stack, int mana) {
        // Clamped to 0..MAX_MANA, so 250 stores 200 and -5 stores 0. The old lastUpdateMs is kept,
        // so setting mana leaves regeneration timing alone.
        mana = Math.max(0, Math.min(MAX_MANA, mana));
        if (!stack.method_57826(CrazySlotsComponents.MANA_DATA)) {
            stack.method_57379(CrazySlotsComponents.MANA_DATA, CrazySlotsComponents.ManaData.DEFAULT);
        }
        var old = stack.method_58694(CrazySlotsComponents.MANA_DATA);
        stack.method_57379(CrazySlotsComponents.MANA_DATA,
                new CrazySlotsComponents.ManaData(mana, old.lastUpdateMs()));
    }

    /**
     * Пытаемся потратить ману:
     * - если не хватает — сообщение и отказ
     */
    public static boolean trySpend(class_1799 stack, int cost, class_1657 player) {
        int mana = getMana(stack);
        // On failure the stack is untouched. On success the lowered value is stored through
        // setMana.
        if (mana < cost) {
            player.method_7353(class_2561.method_43470("§c§lNOT ENOUGH MANA!"), true);
            return false;
        }
        setMana(stack, mana - cost);
        return true;
    }

    /**
     * Реген: 10/сек * множитель.
     */
    public static void regen(class_1799 stack, long nowMs, double multiplier) {
        if (!stack.method_57826(CrazySlotsComponents.MANA_DATA)) {
            stack.method_57379(CrazySlotsComponents.MANA_DATA, CrazySlotsComponents.ManaData.DEFAULT);
        }
        var data = stack.method_58694(CrazySlotsComponents.MANA_DATA);

        long last = data.lastUpdateMs();
        // A zero timestamp marks a stack that has never regenerated. The first call only records
        // nowMs and adds no mana.
        if (last == 0) {
            stack.method_57379(CrazySlotsComponents.MANA_DATA,
                    new CrazySlotsComponents.ManaData(data.mana(), nowMs));
            return;
        }

        long dt = Math.max(0, nowMs - last);
        double regen = (dt / 1000.0) * 10.0 * multiplier;

        // The fraction is dropped, yet the time still moves to nowMs, so it is lost: 250 ms at
        // multiplier 1 gives 2.5 and adds 2.
        int add = (int) Math.floor(regen);
        int newMana = Math.min(MAX_MANA, data.mana() + add);

        stack.method_57379(CrazySlotsComponents.MANA_DATA,
                new CrazySlotsComponents.ManaData(newMana, nowMs));
    }

    public static void showManaActionBar(class_1657 player, class_1799 stack) {
        int mana = getMana(stack);
        int bars = 10;
        // 155 mana gives 155/200 × 10 = 7.75, which rounds to 8 filled cells.
        int filled = (int) Math.round((mana / (double) MAX_MANA) * bars);

        StringBuilder sb = new StringBuilder();
        sb.append("§5⬢ MANA: ");
        for (int i = 0; i < bars; i++) sb.append(i < filled ? "█" : "░");
        sb.append(" ").append(mana).append("/").append(MAX_MANA);

        player.method_7353(class_2561.method_43470(sb.toString()), true);
    }

    public static boolean isFullMana(class_1799 stack) {
        return getMana(stack) >= MAX_MANA;
    }
}
