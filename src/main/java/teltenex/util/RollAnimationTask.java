/*
 * Declares a final class with no fields or methods.
 */
package teltenex.util;

public final class RollAnimationTask {
    /**
     * Private, so no other class can create an instance.
     */
    private RollAnimationTask() {
    }
}
