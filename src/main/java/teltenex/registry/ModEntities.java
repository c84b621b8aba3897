/*
 * Builds five entity types with the Fabric entity type builder and stores each one in a public
 * static field. register() repeats one pattern per type: it forms an id from the shared namespace
 * string and a path, wraps the id in a key, builds the type with that key, and passes the key and
 * the type to class_2378.method_39197, whose result fills the field. The fields stay null until
 * register() has run.
 */
package teltenex.registry;

import teltenex.form.projectile.ArcaneBoltEntity;
import teltenex.form.projectile.ConsecrationEntity;
import teltenex.form.projectile.FrostArrowEntity;
import teltenex.form.projectile.MagicMissileEntity;
import teltenex.form.projectile.ManaStormEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ModEntities {
    /**
     * Each of these fields is assigned only inside register(), so code that reads one before that
     * call gets null.
     */
    public static class_1299<FrostArrowEntity> FROST_ARROW;
    public static class_1299<MagicMissileEntity> MAGIC_MISSILE;
    public static class_1299<ConsecrationEntity> CONSECRATION_ZONE;
    public static class_1299<ManaStormEntity> MANA_STORM;
    public static class_1299<ArcaneBoltEntity> ARCANE_BOLT;

    /**
     * All five entries use the same class_1311.field_17715 constant and the same 10-tick update
     * rate; only the hitbox size and the tracking range differ between them.
     */
    public static void register() {
        // The namespace string is repeated literally in every entry, so changing it in one place
        // alone would split the types across namespaces.
        class_2960 id = class_2960.method_60655("crazy-slots-zzprrpyz", "frost_arrow");
        // The same key goes to both build(key) and the registration call, so the built type and
        // its entry share one identity.
        class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, id);

        // Hitbox of 0.5 by 0.5, tracked for clients within 64 blocks, with updates sent every 10
        // ticks.
        FROST_ARROW = class_2378.method_39197(
                class_7923.field_41177,
                key,
                FabricEntityTypeBuilder.<FrostArrowEntity>create(
                                class_1311.field_17715,
                                FrostArrowEntity::new
                        )
                        .dimensions(class_4048.method_18385(0.5f, 0.5f))
                        .trackRangeBlocks(64)
                        .trackedUpdateRate(10)
                        .build(key)
        );

        class_2960 mmId = class_2960.method_60655("crazy-slots-zzprrpyz", "magic_missile");
        class_5321<class_1299<?>> mmKey = class_5321.method_29179(class_7924.field_41266, mmId);
        // A smaller 0.25 hitbox than the frost arrow, but a wider 96-block tracking range.
        MAGIC_MISSILE = class_2378.method_39197(
                class_7923.field_41177, mmKey,
                FabricEntityTypeBuilder.<MagicMissileEntity>create(class_1311.field_17715, MagicMissileEntity::new)
                        .dimensions(class_4048.method_18385(0.25f, 0.25f))
                        .trackRangeBlocks(96)
                        .trackedUpdateRate(10)
                        .build(mmKey));

        // Consecration Zone
        class_2960 szId = class_2960.method_60655("crazy-slots-zzprrpyz", "consecration_zone");
        class_5321<class_1299<?>> szKey = class_5321.method_29179(class_7924.field_41266, szId);
        // Same 0.25 size, 96-block range and 10-tick rate as the magic missile.
        CONSECRATION_ZONE = class_2378.method_39197(
                class_7923.field_41177,
                szKey,
                FabricEntityTypeBuilder.<ConsecrationEntity>create(class_1311.field_17715, ConsecrationEntity::new)
                        .dimensions(class_4048.method_18385(0.25f, 0.25f))
                        .trackRangeBlocks(96)
                        .trackedUpdateRate(10)
                        .build(szKey)
        );

        // Mana Storm
        class_2960 msId = class_2960.method_60655("crazy-slots-zzprrpyz", "mana_storm");
        class_5321<class_1299<?>> msKey = class_5321.method_29179(class_7924.field_41266, msId);
        // Identical size, range and rate to the two entries above.
        MANA_STORM = class_2378.method_39197(
                class_7923.field_41177,
                msKey,
                FabricEntityTypeBuilder.<ManaStormEntity>create(class_1311.field_17715, ManaStormEntity::new)
                        .dimensions(class_4048.method_18385(0.25f, 0.25f))
                        .trackRangeBlocks(96)
                        .trackedUpdateRate(10)
                        .build(msKey)
        );

        // Arcane Bolt
        class_2960 abId = class_2960.method_60655("crazy-slots-zzprrpyz", "arcane_bolt");
        class_5321<class_1299<?>> abKey = class_5321.method_29179(class_7924.field_41266, abId);
        // The smallest hitbox here, 0.2 by 0.2, with the same 64-block range as the frost arrow.
        ARCANE_BOLT = class_2378.method_39197(
                class_7923.field_41177,
                abKey,
                FabricEntityTypeBuilder.<ArcaneBoltEntity>create(class_1311.field_17715, ArcaneBoltEntity::new)
                        .dimensions(class_4048.method_18385(0.2f, 0.2f))
                        .trackRangeBlocks(64)
                        .trackedUpdateRate(10)
                        .build(abKey)
        );
    }
}
