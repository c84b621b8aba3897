// Stand-in for Minecraft's CustomPayload (class_8710): a mod packet with an Id (class_9154) naming it.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = id;
        }

        public class_2960 hostId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_9154<?> other && other.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        /**
         * Prints only the identifier, unlike the game's record Id, whose text wraps it as
         * Id[id=...].
         */
        @Override
        public String toString() {
            return id.toString();
        }
    }
}
