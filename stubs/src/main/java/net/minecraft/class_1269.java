// Stand-in for Minecraft's ActionResult (class_1269): the outcome of using an item or interacting.
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_5812 = new class_1269("SUCCESS", true);
    public static final class_1269 field_21466 = new class_1269("CONSUME", true);
    public static final class_1269 field_5814 = new class_1269("FAIL", false);
    public static final class_1269 field_5811 = new class_1269("PASS", false);

    private final String name;
    /**
     * No getter exposes this flag in this stub, unlike the game's ActionResult.isAccepted.
     */
    private final boolean accepted;

    private class_1269(String name, boolean accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        return name;
    }
}
