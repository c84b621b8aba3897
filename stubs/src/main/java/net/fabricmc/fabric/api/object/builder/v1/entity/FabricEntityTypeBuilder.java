// Stand-in for Fabric API's FabricEntityTypeBuilder: makes an EntityType from a spawn group, a factory and dimensions.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;
import net.minecraft.class_5321;

public class FabricEntityTypeBuilder<T extends class_1297> {
    private final class_1311 spawnGroup;
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions;
    private int trackRangeBlocks = 5 * 16;
    private int trackedUpdateRate = 3;

    protected FabricEntityTypeBuilder(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackRangeBlocks(int range) {
        this.trackRangeBlocks = range;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate) {
        this.trackedUpdateRate = rate;
        return this;
    }

    public class_1299<T> build(class_5321<class_1299<?>> key) {
        if (dimensions == null) {
            throw new IllegalStateException("No dimensions given for entity type " + key.method_29177());
        }
        // The track range and update rate set above never reach this type, unlike Fabric, which
        // passes both into the EntityType.
        class_1299<T> type = new class_1299<>(factory, dimensions, spawnGroup);
        type.hostSetId(key.method_29177());
        return type;
    }
}
