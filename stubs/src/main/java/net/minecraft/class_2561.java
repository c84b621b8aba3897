// Stand-in for Minecraft's Text (class_2561): literal text with siblings; hostPlain() strips §-codes.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    // literal(String)
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    // empty()
    static class_5250 method_43473() {
        return new class_5250("");
    }

    String hostContent();

    List<class_2561> hostSiblings();

    // getString (Brigadier's Message name, not remapped): content then siblings, codes kept
    default String getString() {
        StringBuilder sb = new StringBuilder(hostContent());
        for (class_2561 sibling : hostSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default String hostPlain() {
        return hostStrip(getString());
    }

    static String hostStrip(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7') {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
