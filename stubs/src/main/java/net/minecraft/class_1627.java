// Stand-in for Minecraft's StrayEntity (class_1627): an undead skeleton kind, immune to freezing; no AI.
package net.minecraft;

public class class_1627 extends class_1588 {
    public class_1627(class_1299<? extends class_1627> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected boolean hostUndead() {
        return true;
    }

    // in the game's FREEZE_IMMUNE_ENTITY_TYPES
    @Override
    boolean hostIsInvulnerableTo(class_1282 source) {
        return super.hostIsInvulnerableTo(source) || "freeze".equals(source.hostName());
    }
}
