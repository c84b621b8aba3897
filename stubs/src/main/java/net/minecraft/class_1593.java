// Stand-in for Minecraft's PhantomEntity (class_1593): an undead flying mob that hovers (not a HostileEntity, as in the game); no AI.
package net.minecraft;

public class class_1593 extends class_1309 {
    public class_1593(class_1299<? extends class_1593> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected boolean hostUndead() {
        return true;
    }

    // flying mobs are not pulled down
    @Override
    protected double hostGravity() {
        return 0.0;
    }
}
