// Stand-in for Minecraft's Block (class_2248): a block kind with its hardness, shape, solidity, replaceability and fluid.
package net.minecraft;

public class class_2248 {
    private final String name;
    private final float hardness;
    /**
     * Shapes here are one full-width box of this height, unlike the game's arbitrary voxel shapes.
     */
    private final double collisionHeight;
    private final double outlineHeight;
    private final boolean solidBlock;
    private final boolean replaceable;
    private final class_3610 fluid;
    private final class_2680 defaultState;

    class_2248(String name, float hardness, double collisionHeight, double outlineHeight, boolean solidBlock,
               boolean replaceable, class_3610 fluid) {
        this.name = name;
        this.hardness = hardness;
        this.collisionHeight = collisionHeight;
        this.outlineHeight = outlineHeight;
        this.solidBlock = solidBlock;
        this.replaceable = replaceable;
        this.fluid = fluid;
        this.defaultState = new class_2680(this);
    }

    // getDefaultState
    public class_2680 method_9564() {
        return defaultState;
    }

    public String hostName() {
        return name;
    }

    float hostHardness() {
        return hardness;
    }

    double hostCollisionHeight() {
        return collisionHeight;
    }

    double hostOutlineHeight() {
        return outlineHeight;
    }

    boolean hostSolidBlock() {
        return solidBlock;
    }

    boolean hostReplaceable() {
        return replaceable;
    }

    class_3610 hostFluid() {
        return fluid;
    }

    @Override
    public String toString() {
        // The game's Block.toString gives Block{minecraft:stone}, not this bare id.
        return "minecraft:" + name;
    }
}
