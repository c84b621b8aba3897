// Stand-in for Minecraft's RegistryEntry (class_6880): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    // value()
    T comp_349();

    static <T> class_6880<T> hostOf(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements class_6880<T> {
        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
