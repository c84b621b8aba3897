// Stand-in for Minecraft's PlayerEntity (class_1657): a named player with inventory, messages, melee and attack cooldown.
package net.minecraft;

import java.util.UUID;
import net.fabricmc.loader.Launcher;

public abstract class class_1657 extends class_1309 {
    private static final class_4048 SNEAKING = class_4048.hostOf(0.6f, 1.5f, 1.27f);

    private final String name;
    private class_1661 inventory;
    private int lastAttackedTicks;
    private class_1792 selectedItem;

    public class_1657(class_1937 world, String name, UUID uuid) {
        super(class_1299.hostPlayer, world);
        this.name = name;
        hostSetUuid(uuid);
        this.inventory = new class_1661(this);
        this.selectedItem = inventory.method_5438(inventory.field_7545).method_7909();
    }

    public String hostName() {
        return name;
    }

    @Override
    public String hostLabel() {
        return name;
    }

    @Override
    protected class_4048 hostDimensions() {
        return method_5715() ? SNEAKING : super.hostDimensions();
    }

    // The client player shows the server player's inventory object.
    public void hostShareInventory(class_1661 inventory) {
        this.inventory = inventory;
    }

    // getInventory
    public class_1661 method_31548() {
        return inventory;
    }

    // giveItemStack
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    // sendMessage(text, overlay): chat, or the action bar above the hotbar
    public void method_7353(class_2561 text, boolean overlay) {
        Launcher.print((overlay ? "[actionbar] " : "[chat] ") + name + ": " + text.hostPlain());
    }

    // ---- equipment lives in the inventory: main hand = selected slot, 36-39 armour, 40 off hand ----

    private int hostSlotIndex(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
            default -> -1;
        };
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(hostSlotIndex(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(hostSlotIndex(slot), stack);
    }

    // ---- melee ----

    // getAttackCooldownProgress(baseTime), from the held item's attack speed
    public float method_7261(float baseTime) {
        float ticksPerAttack = (float) (1.0 / method_6047().method_7909().hostAttackSpeed() * 20.0);
        return class_3532.method_15363((lastAttackedTicks + baseTime) / ticksPerAttack, 0.0f, 1.0f);
    }

    // A melee hit as PlayerEntity.attack does it: held item damage scaled by the cooldown, a player-attack source,
    // then Item.postHit if a living target took it; the cooldown restarts.
    public void hostAttack(class_1297 target) {
        if (!(method_37908() instanceof class_3218 world)) return;
        class_1799 stack = method_6047();
        float progress = method_7261(0.5f);
        float damage = stack.method_7909().hostAttackDamage() * (0.2f + progress * progress * 0.8f);
        lastAttackedTicks = 0;
        boolean damaged = target.method_64397(world, world.method_48963().method_48802(this), damage);
        if (damaged && target instanceof class_1309 living) {
            stack.method_7909().method_7873(stack, living, this);
        }
    }

    // ---- tick ----

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || method_29504()) return;
        lastAttackedTicks++;
        class_1792 held = method_6047().method_7909();
        if (held != selectedItem) {
            selectedItem = held;
            lastAttackedTicks = 0;
        }
        if (method_37908() instanceof class_3218 world) {
            hostPickUpItems(world);
            hostInventoryTick(world);
        }
    }

    // Items touching the player (its box grown by 1, 0.5, 1) are picked up.
    private void hostPickUpItems(class_3218 world) {
        for (class_1297 e : world.method_8333(this, method_5829().method_1009(1.0, 0.5, 1.0), e -> e instanceof class_1542)) {
            if (!e.method_31481()) ((class_1542) e).hostOnPlayerCollision(this);
        }
    }

    // Item.inventoryTick for every stack: MAINHAND for the selected slot, the armour slots for 36-39, OFFHAND for 40.
    private void hostInventoryTick(class_3218 world) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            class_1304 slot = switch (i) {
                case 36 -> class_1304.field_6166;
                case 37 -> class_1304.field_6172;
                case 38 -> class_1304.field_6174;
                case 39 -> class_1304.field_6169;
                case 40 -> class_1304.field_6171;
                default -> i == inventory.field_7545 ? class_1304.field_6173 : null;
            };
            stack.method_7909().method_7888(stack, world, this, slot);
        }
    }
}
