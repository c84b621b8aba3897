// Stand-in for Minecraft's TitleFadeS2CPacket (class_5905): the title's fade-in, stay and fade-out ticks.
package net.minecraft;

public class class_5905 implements class_2596 {
    private final int fadeInTicks;
    private final int stayTicks;
    private final int fadeOutTicks;

    public class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        this.fadeInTicks = fadeInTicks;
        this.stayTicks = stayTicks;
        this.fadeOutTicks = fadeOutTicks;
    }

    public int hostFadeIn() {
        return fadeInTicks;
    }

    public int hostStay() {
        return stayTicks;
    }

    public int hostFadeOut() {
        return fadeOutTicks;
    }
}
