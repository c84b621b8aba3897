// Stand-in for Minecraft's Heightmap (class_2902): only its Type, naming which blocks count for the top Y.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    // Heightmap.Type
    public enum class_2903 {
        // MOTION_BLOCKING: blocks with a collision shape, and fluids
        field_13202;

        public boolean hostCounts(class_2680 state) {
            return !state.method_26220(null, null).method_1110() || !state.method_26227().method_15769();
        }
    }
}
