// Stand-in for Minecraft's LivingEntity (class_1309): health, damage with Fabric's events, effects, attributes, item use.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.loader.Launcher;

public abstract class class_1309 extends class_1297 {
    private static final int HAND_SWING_DURATION = 6;

    private float health;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final class_5131 attributes = new class_5131();
    private final Map<class_1304, class_1799> equipment = new HashMap<>();
    private class_1799 activeItem = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private int itemUseTimeLeft;
    // handSwinging
    public boolean field_6252;
    private int handSwingTicks;
    private class_1309 attacker;
    private int lastAttackedTime;
    private int deathTime;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.health = hostBaseMaxHealth();
    }

    // Max health by type: 20 unless a type says otherwise (the wither: 300).
    protected float hostBaseMaxHealth() {
        return 20.0f;
    }

    /**
     * No tracked data is registered here, unlike the game's LivingEntity, which registers its
     * health and other values in this method.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Only health is written and read; the game's LivingEntity also stores effects,
        // attributes, equipment and more in NBT.
        nbt.method_10583("Health").ifPresent(h -> this.health = h);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }

    // ---- tick ----

    @Override
    protected void hostBaseTick() {
        super.hostBaseTick();
        if (method_29504()) {
            // a dead mob is removed after the game's 20-tick death animation; a dead player stays
            deathTime++;
            if (deathTime >= 20 && !(this instanceof class_1657)) {
                hostRemove();
                return;
            }
        }
        Iterator<class_1293> it = effects.values().iterator();
        while (it.hasNext()) {
            class_1293 effect = it.next();
            int amplifier = effect.hostAmplifier();
            if (!effect.hostTick()) {
                it.remove();
                hostReportEffect("- " + effect.method_5579().comp_349().hostId());
            } else if (effect.hostAmplifier() != amplifier) {
                hostReportEffect("+ " + effect.hostDescribe());
            }
        }
        if (attacker != null && (!attacker.method_5805() || field_6012 - lastAttackedTime > 100)) {
            attacker = null;
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || method_29504()) return;
        hostTickActiveItem();
        if (field_6252) {
            handSwingTicks++;
            if (handSwingTicks >= HAND_SWING_DURATION) {
                handSwingTicks = 0;
                field_6252 = false;
            }
        } else {
            handSwingTicks = 0;
        }
    }

    // Slow Falling: 0.01 while falling
    @Override
    protected double hostGravity() {
        boolean slowFalling = effects.containsKey(class_1294.field_5906.comp_349());
        return slowFalling && method_18798().field_1351 <= 0.0 ? 0.01 : 0.08;
    }

    // ---- health and damage ----

    // getHealth / getMaxHealth
    public float method_6032() {
        return health;
    }

    /**
     * Max health comes from hostBaseMaxHealth(), not from the max-health attribute as in the game,
     * so attribute modifiers never change it.
     */
    public float method_6063() {
        return hostBaseMaxHealth();
    }

    // setHealth
    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
        hostReport("[health] " + hostLabel() + " -> " + hostFormat(this.health));
    }

    // heal
    public void method_6025(float amount) {
        if (health > 0.0f) {
            health = Math.max(0.0f, Math.min(health + amount, method_6063()));
            hostReport("[heal] " + hostLabel() + " +" + hostFormat(amount) + " -> " + hostFormat(health));
        }
    }

    // isDead
    public boolean method_29504() {
        return health <= 0.0f;
    }

    // isAlive
    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0f;
    }

    // damage: Fabric's ALLOW_DAMAGE first, then health drops; at 0 ALLOW_DEATH, then death, loot and AFTER_DEATH.
    // No armour, resistance, absorption or hurt-time immunity.
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (hostIsInvulnerableTo(source) || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (source.hostAttacker() instanceof class_1309 living && living != this) {
            attacker = living;
            lastAttackedTime = field_6012;
        }
        float before = health;
        health = Math.max(0.0f, Math.min(before - Math.max(amount, 0.0f), method_6063()));
        Launcher.print("[damage] " + hostLabel() + " " + hostFormat(before) + " -> " + hostFormat(health)
                + " (" + source.hostDescribe() + ")");
        if (method_29504()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return false;
            Launcher.print("[death] " + hostLabel() + " (" + source.hostDescribe() + ")");
            if (!(this instanceof class_1657)) {
                // Every dying non-player drops the same single item with a 10-tick pickup delay,
                // in place of the game's loot tables.
                class_1542 loot = new class_1542(world, method_23317(), method_23318(), method_23321(),
                        new class_1799(class_1802.field_8511));
                loot.method_6982(10);
                world.method_8649(loot);
            }
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }

    // kill: /kill's damage, which ignores invulnerability
    @Override
    public void method_5768(class_3218 world) {
        method_64397(world, world.method_48963().hostGenericKill(), Float.MAX_VALUE);
    }

    @Override
    boolean hostCanBeHitByProjectile() {
        return method_5805();
    }

    // getAttacker: the last living attacker, forgotten after 100 ticks
    public class_1309 method_6065() {
        return attacker;
    }

    // takeKnockback(strength, x, z), reduced by knockback resistance
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - attributes.hostValue(class_5134.field_23718);
        if (strength <= 0.0) return;
        field_6007 = true;
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        class_243 push = new class_243(x, 0.0, z).method_1029().method_1021(strength);
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - push.field_1352,
                method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - push.field_1350);
    }

    // isClimbing: the stand-in's blocks include no ladders, vines or scaffolding
    public boolean method_6101() {
        return false;
    }

    // ---- status effects ----

    // addStatusEffect: a new effect is added; an existing one is replaced only by a stronger one
    public boolean method_6092(class_1293 effect) {
        if (!hostCanHaveEffect(effect.method_5579().comp_349())) return false;
        class_1291 kind = effect.method_5579().comp_349();
        class_1293 old = effects.get(kind);
        if (old == null) {
            effects.put(kind, effect);
            hostReportEffect("+ " + effect.hostDescribe());
            return true;
        }
        int oldAmplifier = old.hostAmplifier();
        if (!old.hostUpgrade(effect)) return false;
        if (old.hostAmplifier() != oldAmplifier) hostReportEffect("+ " + old.hostDescribe());
        return true;
    }

    // Undead mobs take no regeneration or poison, as in the game.
    protected boolean hostCanHaveEffect(class_1291 effect) {
        return !(hostUndead() && (effect == class_1294.field_5924.comp_349() || effect == class_1294.field_5899.comp_349()));
    }

    protected boolean hostUndead() {
        return false;
    }

    // removeStatusEffect
    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = effects.remove(effect.comp_349());
        if (removed == null) return false;
        hostReportEffect("- " + effect.comp_349().hostId());
        return true;
    }

    // getStatusEffects
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    private void hostReportEffect(String change) {
        hostReport("[effect] " + hostLabel() + " " + change);
    }

    // State changes are reported for the server's entities only.
    private void hostReport(String line) {
        if (!method_37908().field_9236) Launcher.print(line);
    }

    // ---- attributes ----

    // getAttributes
    public class_5131 method_6127() {
        return attributes;
    }

    // getAttributeInstance
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.method_45329(attribute);
    }

    // ---- equipment and hands ----

    // getEquippedStack
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    // equipStack
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    static class_1304 hostSlotOf(class_1268 hand) {
        return hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173;
    }

    // getStackInHand / setStackInHand
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hostSlotOf(hand));
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hostSlotOf(hand), stack);
    }

    // getMainHandStack / getOffHandStack
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    // swingHand: handSwinging for 6 ticks
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        if (!field_6252 || handSwingTicks >= HAND_SWING_DURATION / 2 || handSwingTicks < 0) {
            handSwingTicks = -1;
            field_6252 = true;
        }
    }

    // ---- using an item ----

    // setCurrentHand: starts using the stack in that hand for its max use time
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && !method_6115()) {
            activeItem = stack;
            activeHand = hand;
            itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
        }
    }

    // isUsingItem / getActiveItem
    public boolean method_6115() {
        return !activeItem.method_7960();
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    // Each tick while using: usageTick with the remaining ticks; stops when the hand no longer holds that item.
    private void hostTickActiveItem() {
        if (!method_6115()) return;
        class_1799 inHand = method_5998(activeHand);
        if (inHand.method_7960() || inHand.method_7909() != activeItem.method_7909()) {
            method_6021();
            return;
        }
        activeItem = inHand;
        inHand.method_7909().method_7852(method_37908(), this, inHand, itemUseTimeLeft);
        if (--itemUseTimeLeft == 0 && !method_37908().field_9236 && method_6115()) {
            // When the count reaches 0, the use is only cleared: the item's finishUsing is never
            // called, unlike the game, which consumes the item here.
            method_6021();
        }
    }

    // stopUsingItem: onStoppedUsing with the remaining ticks, then clearActiveItem
    public void method_6075() {
        class_1799 inHand = method_5998(activeHand);
        if (method_6115() && !inHand.method_7960() && inHand.method_7909() == activeItem.method_7909()) {
            activeItem = inHand;
            inHand.method_7909().method_7840(inHand, method_37908(), this, itemUseTimeLeft);
        }
        method_6021();
    }

    // clearActiveItem
    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    // isBlocking: raising a shield for at least 5 ticks
    public boolean method_6039() {
        if (!method_6115() || !activeItem.method_31574(class_1802.field_8255)) return false;
        return activeItem.method_7909().method_7881(activeItem, this) - itemUseTimeLeft >= 5;
    }
}
