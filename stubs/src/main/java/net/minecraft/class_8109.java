// Stand-in for Minecraft's DamageSources (class_8109): makes the damage sources a world hands out.
package net.minecraft;

public class class_8109 {
    public class_8109(class_1937 world) {
    }

    // playerAttack
    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282("player", attacker, attacker, false);
    }

    // magic
    public class_1282 method_48831() {
        return new class_1282("magic", null, null, false);
    }

    // freeze
    public class_1282 method_48836() {
        return new class_1282("freeze", null, null, false);
    }

    // lightningBolt
    public class_1282 method_48809() {
        return new class_1282("lightningBolt", null, null, false);
    }

    // mobAttack(attacker)
    public class_1282 hostMobAttack(class_1309 attacker) {
        return new class_1282("mob", attacker, attacker, false);
    }

    // arrow(arrow, shooter)
    public class_1282 hostArrow(class_1297 arrow, class_1297 shooter) {
        return new class_1282("arrow", arrow, shooter, false);
    }

    // outOfWorld: the void
    public class_1282 hostVoid() {
        return new class_1282("outOfWorld", null, null, true);
    }

    // genericKill: /kill
    public class_1282 hostGenericKill() {
        return new class_1282("genericKill", null, null, true);
    }
}
