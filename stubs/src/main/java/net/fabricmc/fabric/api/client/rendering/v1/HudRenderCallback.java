// Stand-in for Fabric API's HudRenderCallback: registered listeners; nothing renders, so the host never fires it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.hostCreate(listeners -> (drawContext, tickCounter) -> {
        for (HudRenderCallback l : listeners) {
            l.onHudRender(drawContext, tickCounter);
        }
    });

    /** The game passes a DrawContext and a RenderTickCounter; the stand-in has no renderer, so they stay untyped. */
    void onHudRender(Object drawContext, Object tickCounter);
}
