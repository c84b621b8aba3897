// Stand-in for Minecraft's NbtCompound (class_2487): named values; getters return Optional as in 1.21.5.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * toString prints Java's map form (key=value) rather than the game's SNBT text, so string values
 * appear without quotes.
 */
public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    // putFloat
    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    // putInt
    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    // putString
    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    // getInt
    public Optional<Integer> method_10550(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    // getFloat
    public Optional<Float> method_10583(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.floatValue()) : Optional.empty();
    }

    // getString
    public Optional<String> method_10558(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
