// Stand-in for Minecraft's ProjectileUtil (class_1675): finds the entity a moving segment enters first.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    // getEntityCollision(world, entity, from, to, box, predicate): among the other entities in the box that pass the
    // predicate, the one whose box (grown by 0.3) the segment from -> to enters nearest to `from`; null if none.
    public static class_3966 method_18077(class_1937 world, class_1297 entity, class_243 from, class_243 to, class_238 box,
                                          Predicate<class_1297> predicate) {
        double best = Double.MAX_VALUE;
        class_1297 found = null;
        for (class_1297 other : world.method_8333(entity, box, predicate)) {
            Optional<class_243> hit = other.method_5829().method_1014(0.3).method_992(from, to);
            if (hit.isPresent()) {
                double d = from.method_1025(hit.get());
                if (d < best) {
                    found = other;
                    best = d;
                }
            }
        }
        return found != null ? new class_3966(found) : null;
    }
}
