/*
 * Plays roll and reveal particles around the local player and remembers what and when it last
 * played. onPacket stores formId and stage, then stage zero or below draws a rising spiral plus
 * random sparkles, and any positive stage draws a burst chosen by form group. Both effects stamp
 * lastAnimationTime, which isAnimating and getAnimationProgress measure against a two-second
 * window; the state is static and unsynchronized.
 */
package teltenex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2398;
import net.minecraft.class_310;

/**
 * Client-side handler that receives slot animation packets and spawns particles to show rolls.
 */
@Environment(EnvType.CLIENT)
public class SlotAnimationHandler {
    private static final long ANIMATION_DURATION_MS = 2000; // How long to show animation
    /**
     * Starting at 0 keeps isAnimating false until the first effect, since the current clock is far
     * past 2000 ms.
     */
    private static long lastAnimationTime = 0;
    /**
     * -1 in lastForm and lastStage means no packet has been handled yet.
     */
    private static int lastForm = -1;
    private static int lastStage = -1;

    // Called on main client thread
    public static void onPacket(int formId, int stage) {
        class_310 client = class_310.method_1551();
        // Returns before touching state, so packets that arrive with no player or world leave the
        // last form, stage and timestamp unchanged.
        if (client.field_1724 == null || client.field_1687 == null) return;

        lastForm = formId;
        lastStage = stage;

        if (stage <= 0) {
            // Spinning animation
            playRollingParticles(client);
        } else {
            // Reveal animation
            playRevealEffects(client, formId);
        }
    }

    private static void playRollingParticles(class_310 client) {
        lastAnimationTime = System.currentTimeMillis();

        // Spiral particle effect while rolling
        int particleCount = 30;
        for (int i = 0; i < particleCount; i++) {
            // Angle runs from 0 to just under 4π, two turns, while radius grows from 1.0 to about
            // 1.48 and height from 0 to about 1.93; e.g. i=15 is one full turn at radius 1.25 and
            // height 1.0.
            double angle = (i / (double) particleCount) * Math.PI * 4;
            double radius = 1.0 + (i / (double) particleCount) * 0.5;

            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = (i / (double) particleCount) * 2.0;

            client.field_1687.method_8466(
                    class_2398.field_11215,
                    false,
                    false,
                    client.field_1724.method_23317() + offsetX,
                    client.field_1724.method_23318() + offsetY,
                    client.field_1724.method_23321() + offsetZ,
                    0, 0.05, 0
            );
        }

        // Sparkle effects
        for (int i = 0; i < 10; i++) {
            double angle = Math.random() * Math.PI * 2;
            // Radius is drawn uniformly rather than weighted by area, so sparkles bunch toward the
            // player.
            double radius = Math.random() * 1.5;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            client.field_1687.method_8466(
                    class_2398.field_11214,
                    false,
                    false,
                    client.field_1724.method_23317() + offsetX,
                    client.field_1724.method_23318() + 1.0,
                    client.field_1724.method_23321() + offsetZ,
                    0, 0.1, 0
            );
        }
    }

    private static void playRevealEffects(class_310 client, int formId) {
        lastAnimationTime = System.currentTimeMillis();

        // Form-specific reveal effects
        var color = switch (formId) {
            case 1, 2, 3 -> class_2398.field_11215;
            case 4, 5, 6 -> class_2398.field_11207;
            default -> class_2398.field_11216;
        };

        // Explosion of particles around eye height
        for (int i = 0; i < 40; i++) {
            double angle = Math.random() * Math.PI * 2;
            double radius = Math.random() * 0.8;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            client.field_1687.method_8466(
                    color,
                    false,
                    false,
                    client.field_1724.method_23317() + offsetX,
                    client.field_1724.method_23320() - 0.2,
                    client.field_1724.method_23321() + offsetZ,
                    0, 0.2, 0
            );
        }
    }

    public static boolean isAnimating() {
        // True for the first 2000 ms after the latest effect; each new packet restarts the window.
        return System.currentTimeMillis() - lastAnimationTime < ANIMATION_DURATION_MS;
    }

    public static float getAnimationProgress() {
        if (!isAnimating()) return 0.0f;
        long elapsed = System.currentTimeMillis() - lastAnimationTime;
        // Elapsed time over 2000, e.g. 500 ms gives 0.25; outside the window the method has
        // already returned 0.
        return Math.min(1.0f, elapsed / (float) ANIMATION_DURATION_MS);
    }

    public static int getLastForm() {
        return lastForm;
    }

    public static int getLastStage() {
        return lastStage;
    }
}
