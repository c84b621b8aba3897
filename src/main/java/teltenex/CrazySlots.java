/*
 * Fabric mod entry point that does all setup once at load time. It initializes components,
 * registers entities, sounds, the weapon timer ticker, the task scheduler, the roll animation
 * manager and its server-to-client payload type, and then the items. It then subscribes a listener
 * that adds the base item and the nine form items to a creative tab. The static item field is
 * assigned during this setup, and the tab listener reads it afterwards.
 */
package teltenex;

import teltenex.component.CrazySlotsComponents;
import teltenex.form.Form6Bow;
import teltenex.item.CrazySlotsItem;
import teltenex.item.FormItems;
import teltenex.registry.ModEntities;
import teltenex.sound.ModSounds;
import teltenex.util.RollAnimationManager;
import teltenex.util.TaskScheduler;

import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrazySlots implements ModInitializer {
	/**
	 * Used both as the logger name and as the namespace of the base item's identifier.
	 */
	public static final String MOD_ID = "crazy-slots-zzprrpyz";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Stays null until onInitialize assigns it, so read it only after initialization has run.
	 */
	public static class_1792 CrazySlots_ITEM;

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Crazy Slots Mod!");

		CrazySlotsComponents.initialize();

		// Register entities and their sounds
		ModEntities.register();
		ModSounds.register();

		// Register weapon timer ticker
		WeaponTimerTicker.register();

		// Register delayed task scheduler
		TaskScheduler.register();

		RollAnimationManager.init();
		// Registers the codec for the roll animation payload, so the server can send it to
		// clients.
		PayloadTypeRegistry.playS2C().register(RollAnimationPacket.ID, RollAnimationPacket.CODEC);

		// Register main item
		class_2960 id = class_2960.method_60655(MOD_ID, "crazy_slots_base");
		class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, id);
		// The factory sets a max stack of 1 on the settings it receives, so the item holds one per
		// stack.
		CrazySlots_ITEM = registerItem(key, settings -> new CrazySlotsItem(settings.method_7889(1)), new class_1792.class_1793()
				.method_63686(key)
				.method_7889(1)
		);

		// Register the 9 form weapon items
		FormItems.register();

		// Register Form 6 server-side ticker
		Form6Bow.registerServerTick();

		// Register weapons to creative tabs
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
			// The entries are added in call order, so this sequence decides where the items appear
			// in the tab.
			entries.method_45421(CrazySlots_ITEM);
			entries.method_45421(FormItems.FORM1_SCYTHE);
			entries.method_45421(FormItems.FORM2_SCYTHE);
			entries.method_45421(FormItems.FORM3_CLOVER_HAND);
			entries.method_45421(FormItems.FORM4_RIFLE);
			entries.method_45421(FormItems.FORM5_HAMMER);
			entries.method_45421(FormItems.FORM6_BOW);
			entries.method_45421(FormItems.FORM7_KATANA);
			entries.method_45421(FormItems.FORM8_STAFF);
			entries.method_45421(FormItems.FORM9_SCEPTER);
		});

		LOGGER.info("Crazy Slots initialized with physical form items!");
	}

	/**
	 * Attaches the key to the settings, builds the item from them, registers it under the key, and
	 * returns it with the caller's concrete type.
	 */
	private static <T extends class_1792> T registerItem(class_5321<class_1792> key, Function<class_1792.class_1793, T> factory, class_1792.class_1793 settings) {
		class_1792.class_1793 idSettings = settings.method_63686(key);
		T item = factory.apply(idSettings);
		return class_2378.method_39197(class_7923.field_41178, key, item);
	}
}
