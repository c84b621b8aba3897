/*
 * Wires up the client when the mod loads: roll-animation packets are forwarded to
 * SlotAnimationHandler, five entity types get the same class_6344 renderer, a no-op HUD callback
 * is added, and an end-of-tick callback puts a particle on each frost arrow near the player. The
 * tick callback keeps no state and rereads world and player every tick.
 */
package teltenex;

import teltenex.form.projectile.FrostArrowEntity;
import teltenex.registry.ModEntities;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_6344;

@Environment(EnvType.CLIENT)
public class CrazySlotsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {


		// register payload and receiver for roll animations
		ClientPlayNetworking.registerGlobalReceiver(RollAnimationPacket.ID, (payload, context) -> {
			// execute queues the call on the client, so onPacket reads the world and player from
			// the client's own thread.
			context.client().execute(() -> SlotAnimationHandler.onPacket(payload.formId(), payload.stage()));
		});

		// register entity renderers (empty renderers, the entities draw nothing themselves)
		EntityRendererRegistry.register(ModEntities.FROST_ARROW, ctx -> new class_6344<>(ctx));
		EntityRendererRegistry.register(ModEntities.MAGIC_MISSILE, ctx -> new class_6344<>(ctx));
		EntityRendererRegistry.register(ModEntities.CONSECRATION_ZONE, ctx -> new class_6344<>(ctx));
		EntityRendererRegistry.register(ModEntities.MANA_STORM, ctx -> new class_6344<>(ctx));
		EntityRendererRegistry.register(ModEntities.ARCANE_BOLT, ctx -> new class_6344<>(ctx));

		// HUD callback, intentionally no-op.
		HudRenderCallback.EVENT.register((matrixStack, tickDelta) -> {
			// intentionally left blank - HUD overlay disabled
		});

		// Client tick: spawn particle trails at every frost arrow near the player
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// While either the world or the player is null the tick is skipped, since the arrow
			// search needs the player's position.
			if (client.field_1687 == null) return;
			var world = client.field_1687;
			var player = client.field_1724;
			if (player == null) return;
			double r = 256.0;
			// The box reaches r in each direction from the player, e.g. a player at x=10 covers x
			// from -246 to 266.
			class_238 box = new class_238(player.method_23317() - r, player.method_23318() - r, player.method_23321() - r, player.method_23317() + r, player.method_23318() + r, player.method_23321() + r);
			List<FrostArrowEntity> arrows = world.method_8390(FrostArrowEntity.class, box, e -> true);
			for (FrostArrowEntity a : arrows) {
				try {
					// Any failure is swallowed, so one bad spawn skips only that arrow and the
					// loop goes on to the rest.
					class_310.method_1551().field_1713.method_3056(class_2398.field_28013, a.method_23317(), a.method_23318(), a.method_23321(), 0, 0, 0);
				} catch (Throwable ignored) {}
			}
		});
	}
}
