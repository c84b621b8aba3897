// Stand-in for Minecraft's LoreComponent (class_9290): the lore lines of a stack.
package net.minecraft;

import java.util.List;
import java.util.stream.Collectors;

public final class class_9290 {
    private final List<class_2561> lines;

    public class_9290(List<class_2561> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<class_2561> hostLines() {
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_9290 l && lines.equals(l.lines));
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }

    @Override
    public String toString() {
        // Gives only the plain text of each line, unlike the game's record, which lists its
        // fields.
        return lines.stream().map(class_2561::hostPlain).collect(Collectors.joining(" | ", "[", "]"));
    }
}
