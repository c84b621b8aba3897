// Stand-in for Minecraft's TooltipType (class_1836): basic or advanced tooltip; only passed through.
package net.minecraft;

public final class class_1836 {
    private static final class_1836 BASIC = new class_1836();

    private class_1836() {}

    public static class_1836 hostBasic() {
        return BASIC;
    }
}
