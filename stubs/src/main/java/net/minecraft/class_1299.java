// Stand-in for Minecraft's EntityType (class_1299): a factory, the dimensions and the id of an entity kind.
package net.minecraft;

/**
 * Each type holds its own id, which vanilla() or hostSetId() sets; in the game an entity type's id
 * comes from its entry in the entity-type registry instead.
 */
public class class_1299<T extends class_1297> {
    // The vanilla types the stand-in knows (the mod's own come from FabricEntityTypeBuilder).
    public static final class_1299<class_1642> hostZombie =
            vanilla("zombie", class_1642::new, class_4048.hostOf(0.6f, 1.95f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1576> hostHusk =
            vanilla("husk", class_1576::new, class_4048.hostOf(0.6f, 1.95f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1551> hostDrowned =
            vanilla("drowned", class_1551::new, class_4048.hostOf(0.6f, 1.95f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1641> hostZombieVillager =
            vanilla("zombie_villager", class_1641::new, class_4048.hostOf(0.6f, 1.95f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1613> hostSkeleton =
            vanilla("skeleton", class_1613::new, class_4048.hostOf(0.6f, 1.99f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1627> hostStray =
            vanilla("stray", class_1627::new, class_4048.hostOf(0.6f, 1.99f, 1.74f), class_1311.field_6302);
    public static final class_1299<class_1639> hostWitherSkeleton =
            vanilla("wither_skeleton", class_1639::new, class_4048.hostOf(0.7f, 2.4f, 2.1f), class_1311.field_6302);
    public static final class_1299<class_1590> hostZombifiedPiglin =
            vanilla("zombified_piglin", class_1590::new, class_4048.hostOf(0.6f, 1.95f, 1.79f), class_1311.field_6302);
    public static final class_1299<class_1593> hostPhantom =
            vanilla("phantom", class_1593::new, class_4048.hostOf(0.9f, 0.5f, 0.175f), class_1311.field_6302);
    public static final class_1299<class_1528> hostWither =
            vanilla("wither", class_1528::new, class_4048.method_18385(0.9f, 3.5f), class_1311.field_6302);
    public static final class_1299<class_1531> hostArmorStand =
            vanilla("armor_stand", class_1531::new, class_4048.hostOf(0.5f, 1.975f, 1.7775f), class_1311.field_17715);
    public static final class_1299<class_1542> hostItem =
            vanilla("item", class_1542::new, class_4048.method_18385(0.25f, 0.25f), class_1311.field_17715);
    public static final class_1299<class_1295> hostAreaEffectCloud =
            vanilla("area_effect_cloud", class_1295::new, class_4048.method_18385(6.0f, 0.5f), class_1311.field_17715);
    public static final class_1299<class_1667> hostArrow =
            vanilla("arrow", class_1667::new, class_4048.hostOf(0.5f, 0.5f, 0.13f), class_1311.field_17715);
    // players are not made by a factory: they join through the server (the game's factory gives null too)
    public static final class_1299<class_1657> hostPlayer =
            vanilla("player", (type, world) -> null, class_4048.hostOf(0.6f, 1.8f, 1.62f), class_1311.field_17715);

    private final class_4049<T> factory;
    private final class_4048 dimensions;
    private final class_1311 spawnGroup;
    private class_2960 id;

    public class_1299(class_4049<T> factory, class_4048 dimensions, class_1311 spawnGroup) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.spawnGroup = spawnGroup;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String path, class_4049<T> factory, class_4048 dims,
                                                                class_1311 group) {
        class_1299<T> type = new class_1299<>(factory, dims, group);
        type.hostSetId(class_2960.method_60655("minecraft", path));
        return type;
    }

    // create(world): a new entity of this type, not yet spawned
    public T hostCreate(class_1937 world) {
        return factory.create(this, world);
    }

    public class_4048 hostDimensions() {
        return dimensions;
    }

    public void hostSetId(class_2960 id) {
        this.id = id;
    }

    public class_2960 hostId() {
        return id;
    }

    // The id's path ("zombie", "frost_arrow"); used in entity labels.
    public String hostName() {
        return id != null ? id.hostPath() : "entity";
    }

    @Override
    public String toString() {
        return id != null ? id.toString() : "entity";
    }

    // EntityType.EntityFactory
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
