// Stand-in for Fabric API's EntityRendererRegistry: the renderer made for each entity type (nothing is drawn).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_6344;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_6344<?>> RENDERERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        // Makes the renderer at once; Fabric keeps the factory until renderers are reloaded.
        RENDERERS.put(entityType, factory.create(new class_5617.class_5618()));
    }

    public static Map<class_1299<?>, class_6344<?>> hostRenderers() {
        return Collections.unmodifiableMap(RENDERERS);
    }
}
