// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection; title packets are printed.
package net.minecraft;

import net.fabricmc.loader.Launcher;

public class class_3244 {
    // player
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    // sendPacket
    public void method_14364(class_2596 packet) {
        // Only title, subtitle and title-times packets are printed and all others are dropped,
        // unlike the game, which sends each packet.
        String name = field_14140.hostLabel();
        if (packet instanceof class_5904 title) {
            Launcher.print("[title] " + name + ": " + title.hostText().hostPlain());
        } else if (packet instanceof class_5903 subtitle) {
            Launcher.print("[subtitle] " + name + ": " + subtitle.hostText().hostPlain());
        } else if (packet instanceof class_5905 times) {
            Launcher.print("[title-times] " + name + ": fade in " + times.hostFadeIn() + "t, stay " + times.hostStay()
                    + "t, fade out " + times.hostFadeOut() + "t");
        }
    }
}
