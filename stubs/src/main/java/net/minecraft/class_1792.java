// Stand-in for Minecraft's Item (class_1792): id, stack size, durability, sword stats and the overridable item callbacks.
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 {
    private final class_5321<class_1792> key;
    final int maxCount;
    final int maxDamage;
    final boolean fireproof;
    final class_1814 rarity;
    private final float attackDamage;
    private final float attackSpeed;

    public class_1792(class_1793 settings) {
        if (settings.key == null) {
            throw new NullPointerException("Item id not set");
        }
        this.key = settings.key;
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.fireproof = settings.fireproof;
        this.rarity = settings.rarity;
        this.attackDamage = settings.attackDamage;
        this.attackSpeed = settings.attackSpeed;
    }

    // use
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    // postHit (1.21.5 form: returns nothing)
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
    }

    // inventoryTick (1.21.5 form): slot is MAINHAND for the selected stack, OFFHAND for the off hand, else null
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
    }

    // usageTick
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    // getMaxUseTime
    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    // onStoppedUsing
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        return false;
    }

    // getDefaultStack
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    // getName(stack): the item name; with no language file the game shows the translation key
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("item." + hostId().hostNamespace() + "." + hostId().hostPath().replace('/', '.'));
    }

    // hasGlint
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    // appendTooltip (1.21.5 form)
    public void method_67187(class_1799 stack, class_9635 context, class_10712 displayComponent,
                             Consumer<class_2561> textConsumer, class_1836 type) {
    }

    public class_2960 hostId() {
        return key.method_29177();
    }

    // attack damage of the main-hand item: base 1 plus the sword modifier (material bonus + damage)
    public float hostAttackDamage() {
        return attackDamage;
    }

    // attacks per second: base 4 plus the sword modifier
    public float hostAttackSpeed() {
        return attackSpeed;
    }

    @Override
    public String toString() {
        return hostId().toString();
    }

    // Stand-in for Item.Settings (class_1793).
    public static class class_1793 {
        private class_5321<class_1792> key;
        private int maxCount = 64;
        private int maxDamage;
        private boolean fireproof;
        private class_1814 rarity = class_1814.field_8906;
        private float attackDamage = 1.0F;
        private float attackSpeed = 4.0F;

        public class_1793() {
        }

        // registryKey
        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        // maxCount
        public class_1793 method_7889(int maxCount) {
            if (maxDamage > 0 && maxCount > 1) {
                throw new IllegalStateException("Unable to have damage AND stack.");
            }
            this.maxCount = maxCount;
            return this;
        }

        // maxDamage (also limits the stack to one, as the game does)
        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        // fireproof
        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        // rarity
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        // sword(material, attackDamage, attackSpeed): durability of the material, damage 1 + bonus + damage, speed 4 + speed
        public class_1793 method_66333(class_9886 material, float attackDamage, float attackSpeed) {
            method_7895(material.durability);
            this.attackDamage = 1.0F + material.attackDamageBonus + attackDamage;
            this.attackSpeed = 4.0F + attackSpeed;
            return this;
        }
    }

    // Stand-in for Item.TooltipContext (class_9635); only passed through.
    public static final class class_9635 {
        private static final class_9635 DEFAULT = new class_9635();

        private class_9635() {
        }

        public static class_9635 hostDefault() {
            return DEFAULT;
        }
    }
}
