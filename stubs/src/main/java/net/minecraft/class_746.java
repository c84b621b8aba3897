// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's player, mirroring the server player each tick.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 source;

    public class_746(class_638 world, class_3222 source) {
        super(world, source.hostLabel(), source.method_5667());
        this.source = source;
        this.hostNumber = source.hostNumber;
        hostShareInventory(source.method_31548());
        hostSync();
    }

    public class_3222 hostSource() {
        return source;
    }

    // Copies position, look and sneaking from the server player.
    public void hostSync() {
        method_5660(source.method_5715());
        method_5814(source.method_23317(), source.method_23318(), source.method_23321());
        method_36456(source.method_36454());
        method_36457(source.method_36455());
    }
}
