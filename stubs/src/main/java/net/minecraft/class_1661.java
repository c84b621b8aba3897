// Stand-in for Minecraft's PlayerInventory (class_1661): 41 slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand); changes are printed.
package net.minecraft;

import net.fabricmc.loader.Launcher;

public class class_1661 {
    private static final int OFF_HAND_SLOT = 40;
    private static final int MAIN_SIZE = 36;

    private final class_1799[] slots = new class_1799[41];
    private final class_1657 owner;
    // selected hotbar slot
    public int field_7545;

    public class_1661(class_1657 owner) {
        this.owner = owner;
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    // size
    public int method_5439() {
        return slots.length;
    }

    // getStack
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    // setStack
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= slots.length) return;
        class_1799 old = slots[slot];
        slots[slot] = stack == null ? class_1799.field_8037 : stack;
        // Slot changes are printed, which the game's inventory does not do. This print fires only
        // when a different stack object lands in the slot. Counts raised inside an existing stack
        // are reported by insertStack itself.
        if (old != slots[slot]) hostReport(slot, describe(old));
    }

    // removeStack: takes the whole stack out of the slot
    public class_1799 method_5441(int slot) {
        if (slot < 0 || slot >= slots.length) return class_1799.field_8037;
        class_1799 old = slots[slot];
        if (old.method_7960()) return class_1799.field_8037;
        slots[slot] = class_1799.field_8037;
        hostReport(slot, describe(old));
        return old;
    }

    // insertStack: merges into matching stacks (selected slot, off hand, then main slots), then the first empty main
    // slot; the given stack's count drops by what was taken. True when anything was taken.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        if (stack.method_7919() > 0) {
            int empty = emptySlot();
            if (empty < 0) return false;
            class_1799 moved = stack.method_7972();
            stack.method_7939(0);
            method_5447(empty, moved);
            return true;
        }
        int remaining = before;
        while (remaining > 0) {
            int slot = slotWithRoom(stack);
            if (slot < 0) break;
            class_1799 target = slots[slot];
            String was = describe(target);
            int moved = Math.min(remaining, target.hostMaxCount() - target.method_7947());
            target.method_7939(target.method_7947() + moved);
            remaining -= moved;
            hostReport(slot, was);
        }
        while (remaining > 0) {
            int empty = emptySlot();
            if (empty < 0) break;
            class_1799 placed = stack.method_7972();
            int moved = Math.min(remaining, placed.hostMaxCount());
            placed.method_7939(moved);
            remaining -= moved;
            method_5447(empty, placed);
        }
        stack.method_7939(remaining);
        return remaining < before;
    }

    private int slotWithRoom(class_1799 stack) {
        if (hasRoom(slots[field_7545], stack)) return field_7545;
        if (hasRoom(slots[OFF_HAND_SLOT], stack)) return OFF_HAND_SLOT;
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (hasRoom(slots[i], stack)) return i;
        }
        return -1;
    }

    private static boolean hasRoom(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && existing.hostCanCombine(stack)
                && existing.method_7947() < existing.hostMaxCount();
    }

    private int emptySlot() {
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (slots[i].method_7960()) return i;
        }
        return -1;
    }

    private static String describe(class_1799 stack) {
        if (stack.method_7960()) return "empty";
        int count = stack.method_7947();
        return stack.method_7909().hostId() + (count != 1 ? " x" + count : "");
    }

    private void hostReport(int slot, String was) {
        Launcher.print("[item] " + owner.hostLabel() + " slot " + slot + ": " + describe(slots[slot]) + " (was " + was + ")");
    }
}
