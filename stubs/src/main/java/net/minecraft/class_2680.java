// Stand-in for Minecraft's BlockState (class_2680): the one state of a block (no properties), asked about by the mod.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    // isSolidBlock: an opaque full cube
    public boolean method_26212(class_1937 world, class_2338 pos) {
        return block.hostSolidBlock();
    }

    // getHardness
    public float method_26214(class_1937 world, class_2338 pos) {
        return block.hostHardness();
    }

    // isAir
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    // getCollisionShape
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        // World and position are ignored here; in the game some blocks' shapes depend on them.
        return class_265.hostCube(block.hostCollisionHeight());
    }

    public class_265 hostOutlineShape() {
        return class_265.hostCube(block.hostOutlineHeight());
    }

    // getFluidState
    public class_3610 method_26227() {
        return block.hostFluid();
    }

    // isFullCube
    public boolean method_26234(class_1937 world, class_2338 pos) {
        return block.hostCollisionHeight() >= 1.0;
    }

    // isOf
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    // isReplaceable
    public boolean method_45474() {
        return block.hostReplaceable();
    }

    // isLiquid
    public boolean method_51176() {
        return !block.hostFluid().method_15769();
    }

    @Override
    public String toString() {
        return block.hostName();
    }
}
