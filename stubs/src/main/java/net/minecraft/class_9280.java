// Stand-in for Minecraft's CustomModelDataComponent (class_9280): floats, flags, strings and colors lists.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_9280(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    /**
     * Skips empty lists and braces the rest, unlike the game's default record text.
     */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (!floats.isEmpty()) parts.add("floats=" + floats);
        if (!flags.isEmpty()) parts.add("flags=" + flags);
        if (!strings.isEmpty()) parts.add("strings=" + strings);
        if (!colors.isEmpty()) parts.add("colors=" + colors);
        return "{" + String.join(", ", parts) + "}";
    }
}
