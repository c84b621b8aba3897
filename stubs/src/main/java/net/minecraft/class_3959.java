// Stand-in for Minecraft's RaycastContext (class_3959): the segment, the block shape to test and whether fluids stop it.
package net.minecraft;

/**
 * FluidHandling lacks the game's SOURCE_ONLY and WATER; ShapeType lacks VISUAL and
 * FALLDAMAGE_RESETTING.
 */
public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3959.class_3960 shapeType;
    private final class_3959.class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling,
                      class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 hostStart() {
        return start;
    }

    public class_243 hostEnd() {
        return end;
    }

    public class_3959.class_3960 hostShapeType() {
        return shapeType;
    }

    public class_3959.class_242 hostFluidHandling() {
        return fluidHandling;
    }

    public class_1297 hostEntity() {
        return entity;
    }

    // RaycastContext.FluidHandling
    public enum class_242 {
        // NONE: fluids are passed through
        field_1347,
        // ANY: any fluid stops the ray
        field_1348
    }

    // RaycastContext.ShapeType
    public enum class_3960 {
        // COLLIDER: the block's collision shape
        field_17558,
        // OUTLINE: the block's outline shape
        field_17559
    }
}
