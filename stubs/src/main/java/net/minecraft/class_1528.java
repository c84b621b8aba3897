// Stand-in for Minecraft's WitherEntity (class_1528): the undead boss with 300 health; no AI.
package net.minecraft;

public class class_1528 extends class_1588 {
    public class_1528(class_1299<? extends class_1528> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected float hostBaseMaxHealth() {
        return 300.0f;
    }

    @Override
    protected boolean hostUndead() {
        return true;
    }

    @Override
    protected boolean hostFireImmune() {
        return true;
    }

    // immune to the Wither effect, as in the game
    @Override
    protected boolean hostCanHaveEffect(class_1291 effect) {
        return effect != class_1294.field_5920.comp_349() && super.hostCanHaveEffect(effect);
    }

    // in the game's FREEZE_IMMUNE_ENTITY_TYPES
    @Override
    boolean hostIsInvulnerableTo(class_1282 source) {
        return super.hostIsInvulnerableTo(source) || "freeze".equals(source.hostName());
    }
}
