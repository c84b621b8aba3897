// Stand-in for Minecraft's WitherSkeletonEntity (class_1639): an undead, fire-immune skeleton kind; no AI.
package net.minecraft;

public class class_1639 extends class_1588 {
    public class_1639(class_1299<? extends class_1639> type, class_1937 world) {
        super(type, world);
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
}
