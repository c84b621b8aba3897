// Stand-in for Fabric API's ItemGroupEvents: per creative tab, the listeners that add entries when the tab is built.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new HashMap<>();

    private ItemGroupEvents() {
    }

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> key) {
        return EVENTS.computeIfAbsent(key, k -> Event.hostCreate(listeners -> entries -> {
            for (ModifyEntries l : listeners) {
                l.modifyEntries(entries);
            }
        }));
    }

    /** Builds the tab's mod entries as the game does when it fills the creative tab: the items, in order added. */
    public static List<class_1792> hostEntries(class_5321<class_1761> key) {
        List<class_1792> items = new ArrayList<>();
        Event<ModifyEntries> event = EVENTS.get(key);
        if (event != null) {
            event.invoker().modifyEntries(items::add);
        }
        return items;
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(class_1761.class_7704 entries);
    }
}
