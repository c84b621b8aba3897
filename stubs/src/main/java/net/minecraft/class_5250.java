// Stand-in for Minecraft's MutableText (class_5250): literal text with formatting and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    // formatted(Formatting)
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    // formatted(Formatting...)
    public class_5250 method_27695(class_124... formats) {
        Collections.addAll(formatting, formats);
        return this;
    }

    @Override
    public String hostContent() {
        return content;
    }

    @Override
    public List<class_2561> hostSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    /**
     * Plain text here; the game's MutableText gives a debug form listing content, style and
     * siblings.
     */
    @Override
    public String toString() {
        return hostPlain();
    }
}
