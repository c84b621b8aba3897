// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab; only its Entries are used.
package net.minecraft;

public final class class_1761 {
    private class_1761() {}

    // Stand-in for ItemGroup.Entries (class_7704): what a tab collects.
    public interface class_7704 {
        // add(ItemConvertible)
        void method_45421(class_1792 item);
    }
}
