// Stand-in for Minecraft's Registry (class_2378): id -> value in insertion order, with the static register helpers.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    // register(registry, id, entry)
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.hostAdd(id, entry);
        return entry;
    }

    // register(registry, key, entry)
    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        registry.hostAdd(key.method_29177(), entry);
        return entry;
    }

    /**
     * Nothing here refuses an entry once bootstrap is over, unlike the game, which throws when a
     * registry is already frozen.
     */
    private void hostAdd(class_2960 id, T entry) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        }
        if (idOf.containsKey(entry)) {
            throw new IllegalStateException("Adding duplicate value '" + entry + "' to registry " + key.method_29177());
        }
        byId.put(id, entry);
        idOf.put(entry, id);
    }

    // "ns:path", or a bare path (first entry with that path)
    public T hostGet(String id) {
        if (id.indexOf(':') >= 0) {
            return byId.get(class_2960.method_60654(id));
        }
        for (Map.Entry<class_2960, T> e : byId.entrySet()) {
            if (e.getKey().hostPath().equals(id)) return e.getValue();
        }
        return null;
    }

    public Map<class_2960, T> hostEntries() {
        return Collections.unmodifiableMap(byId);
    }

    public class_2960 hostId(T value) {
        return idOf.get(value);
    }

}
