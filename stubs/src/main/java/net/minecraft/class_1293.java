// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect with amplifier and remaining ticks.
package net.minecraft;

public class class_1293 {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    // the game's hidden effect: a weaker, longer one kept under this one and taking over when this one runs out
    private class_1293 hidden;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    // ambient / particles / icon only change how the game shows the effect; nothing is shown here
    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles,
                      boolean showIcon) {
        this(type, duration, amplifier);
    }

    // getEffectType
    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int hostAmplifier() {
        return amplifier;
    }

    private boolean infinite() {
        return duration == -1;
    }

    // The game's upgrade rule: a higher amplifier, or the same amplifier lasting longer, replaces this one; the
    // longer of the two is kept hidden under the stronger one (StatusEffectInstance.hiddenEffect).
    boolean hostUpgrade(class_1293 that) {
        boolean longer = !infinite() && (that.infinite() || that.duration > duration);
        if (that.amplifier > amplifier) {
            if (!(that.infinite() || (!infinite() && that.duration > duration))) {
                class_1293 copy = new class_1293(type, duration, amplifier);
                copy.hidden = hidden;
                hidden = copy;
            }
            amplifier = that.amplifier;
            duration = that.duration;
            return true;
        }
        if (longer) {
            if (that.amplifier == amplifier) {
                duration = that.duration;
                return true;
            }
            if (hidden == null) {
                hidden = new class_1293(type, that.duration, that.amplifier);
            } else {
                hidden.hostUpgrade(that);
            }
        }
        return false;
    }

    // One tick: counts down (a hidden effect too, and it takes over when this one runs out); false once it has run out.
    boolean hostTick() {
        if (hidden != null) hidden.hostTick();
        if (infinite()) return true;
        if (duration > 0) duration--;
        if (duration == 0 && hidden != null && (hidden.infinite() || hidden.duration > 0)) {
            amplifier = hidden.amplifier;
            duration = hidden.duration;
            hidden = hidden.hidden;
        }
        return duration > 0 || infinite();
    }

    // "<effect id> <level> for <duration>t", level = amplifier + 1 as a roman numeral up to X
    public String hostDescribe() {
        int level = amplifier + 1;
        String lv = level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : Integer.toString(level);
        return type.comp_349().hostId() + " " + lv + " for " + (infinite() ? "infinite" : duration + "t");
    }

    @Override
    public String toString() {
        return hostDescribe();
    }
}
