// Stand-in for Minecraft's ArmorStandEntity (class_1531): a living stand holding equipment; breaks as the game's does.
package net.minecraft;

public class class_1531 extends class_1309 {
    private long lastHitTime = Long.MIN_VALUE / 2;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(class_1299.hostArmorStand, world);
        method_23327(x, y, z);
    }

    // damage as ArmorStandEntity does it: /kill and the void remove it; invulnerable or invisible stands ignore
    // everything else; a player needs two hits within 5 ticks, an arrow breaks it at once; other damage does nothing.
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (method_31481()) return false;
        if (source.hostBypassesInvulnerability()) {
            method_5768(world);
            return false;
        }
        if (hostIsInvulnerableTo(source) || hostInvisible()) return false;
        boolean breaks = "player".equals(source.hostName());
        boolean alwaysKills = "arrow".equals(source.hostName());
        if (!breaks && !alwaysKills) return false;
        long now = world.method_8510();
        if (now - lastHitTime > 5L && !alwaysKills) {
            lastHitTime = now;
        } else {
            method_5768(world);
        }
        return true;
    }

    // kill: the stand is removed (no death, no loot)
    @Override
    public void method_5768(class_3218 world) {
        hostRemove();
    }
}
