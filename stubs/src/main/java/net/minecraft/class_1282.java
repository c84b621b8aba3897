// Stand-in for Minecraft's DamageSource (class_1282): the damage type's name, the direct source and the attacker.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;
    private final boolean bypassesInvulnerability;

    class_1282(String name, class_1297 source, class_1297 attacker, boolean bypassesInvulnerability) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    // The damage type's name: "player", "magic", "freeze", "lightningBolt", "mob", "arrow", "outOfWorld", "genericKill".
    public String hostName() {
        return name;
    }

    // getSource: the entity that dealt the damage directly (the arrow for an arrow hit)
    public class_1297 hostSource() {
        return source;
    }

    // getAttacker: the entity responsible (the shooter for an arrow hit)
    public class_1297 hostAttacker() {
        return attacker;
    }

    // In the game's BYPASSES_INVULNERABILITY tag (the void, /kill).
    public boolean hostBypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    // "<name>[ by <attacker label>]"
    public String hostDescribe() {
        return attacker != null ? name + " by " + attacker.hostLabel() : name;
    }

    @Override
    public String toString() {
        return hostDescribe();
    }
}
