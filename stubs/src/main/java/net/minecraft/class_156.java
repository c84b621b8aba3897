// Stand-in for Minecraft's Util (class_156): the wall clock the game reads.
package net.minecraft;

public final class class_156 {
    private class_156() {}

    // getEpochTimeMs
    public static long method_659() {
        return System.currentTimeMillis();
    }
}
