/*
 * Checks that one launcher start, loading the mod through its descriptor, fills the game
 * registries and Fabric hooks with the mod's content. That covers the items and their attack
 * values, the item group order, entity types with renderers, sound events, data component types
 * and the client receiver for the roll payload. modPaths narrows a registry to ids in namespace
 * NS, so the counts exclude vanilla entries.
 */
package teltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;
import teltenex.sound.ModSounds;

/** The start: loading through fabric.mod.json registers what the mod's two entrypoints register. */
class StartTest {
    private static final String NS = "crazy-slots-zzprrpyz";

    private static Set<String> modPaths(class_2378<?> registry) {
        // A TreeSet keeps paths sorted and free of duplicates, and it compares equal to any Set
        // with the same entries.
        Set<String> paths = new TreeSet<>();
        for (class_2960 id : registry.hostEntries().keySet()) {
            if (id.hostNamespace().equals(NS)) {
                paths.add(id.hostPath());
            }
        }
        return paths;
    }

    @Test
    void loadingThroughFabricModJsonRegistersEverything() throws IllegalAccessException {
        Launcher.start();
        assertEquals(List.of(NS), Launcher.hostLoadedMods());

        List<class_1792> items = new ArrayList<>();
        for (String path : List.of("crazy_slots_base", "form1", "form2", "form3", "form4", "form5", "form6", "form7", "form8", "form9")) {
            class_1792 item = class_7923.field_41178.hostGet(NS + ":" + path);
            assertNotNull(item, path);
            items.add(item);
        }
        // Exactly ten ids in the namespace: the base item and form1 to form9, with nothing extra.
        assertEquals(10, modPaths(class_7923.field_41178).size());
        // Form 4 is not in this list. items.get(form) serves as the index because index 0 holds
        // crazy_slots_base.
        for (int form : List.of(1, 2, 3, 5, 6, 7, 8, 9)) {
            assertEquals(FormRegistry.getAttackDamage(form), items.get(form).hostAttackDamage(), 0.001f, "damage of form " + form);
            assertEquals(FormRegistry.getAttackSpeed(form), items.get(form).hostAttackSpeed(), 0.001f, "speed of form " + form);
        }
        // The item group must list these items in the same order as the list built above.
        assertEquals(items, ItemGroupEvents.hostEntries(class_7706.field_40202));

        Set<String> entities = Set.of("frost_arrow", "magic_missile", "consecration_zone", "mana_storm", "arcane_bolt");
        assertEquals(new TreeSet<>(entities), modPaths(class_7923.field_41177));
        assertEquals(5, EntityRendererRegistry.hostRenderers().size());
        EntityRendererRegistry.hostRenderers().keySet().forEach(type ->
                assertTrue(entities.contains(class_7923.field_41177.hostId(type).hostPath())));

        // every sound event ModSounds holds is registered: 49 named ones and form_spawn_1..9
        List<class_3414> sounds = new ArrayList<>(List.of(ModSounds.FORM_SPAWN));
        // getFields sees only public fields, and get(null) reads them as statics. Fields holding
        // null are skipped so they add nothing to the count.
        for (Field f : ModSounds.class.getFields()) {
            if (f.getType() == class_3414.class && f.get(null) != null) {
                sounds.add((class_3414) f.get(null));
            }
        }
        assertEquals(58, sounds.size());
        sounds.forEach(s -> assertNotNull(class_7923.field_41172.hostId(s)));
        // Both counts are 58, so the sound registry holds no mod sound beyond these fields.
        assertEquals(58, modPaths(class_7923.field_41172).size());

        assertEquals(Set.of("crazy_slots_data", "timer_data", "clover_reincarnation", "mana_data", "rifle_data"),
                modPaths(class_7923.field_49658));

        // The containsKey checks rely on this id, built from NS and roll_animation, matching the
        // one the mod registered.
        class_8710.class_9154<?> roll = new class_8710.class_9154<>(class_2960.method_60655(NS, "roll_animation"));
        assertTrue(ClientPlayNetworking.hostReceivers().containsKey(roll));
        assertTrue(PayloadTypeRegistry.playS2C().hostCodecs().containsKey(roll));
    }
}
