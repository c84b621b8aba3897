// Stand-in for Minecraft's TooltipDisplayComponent (class_10712): which tooltip parts are shown; only passed through.
package net.minecraft;

public final class class_10712 {
    private static final class_10712 DEFAULT = new class_10712();

    private class_10712() {}

    public static class_10712 hostDefault() {
        return DEFAULT;
    }
}
