// Stand-in for Minecraft's FluidState (class_3610): empty, still water or still lava (no flowing fluids).
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(null);
    static final class_3610 WATER = new class_3610(class_3486.field_15517);
    static final class_3610 LAVA = new class_3610(class_3486.field_15518);

    private final class_6862<class_3610> tag;

    private class_3610(class_6862<class_3610> tag) {
        this.tag = tag;
    }

    // isIn
    public boolean method_15767(class_6862<class_3610> tag) {
        return this.tag != null && this.tag.equals(tag);
    }

    // isEmpty
    public boolean method_15769() {
        return tag == null;
    }

    // isStill: every fluid here is a still source block
    public boolean method_15771() {
        return tag != null;
    }
}
