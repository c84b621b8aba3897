// Stand-in for Minecraft's ServerBossBar (class_3213): a boss bar shown to players; its visible changes are printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.Launcher;

/**
 * Unlike the game's ServerBossBar, which sends packets to each player's client, this stub just
 * prints [bossbar] lines, with updates only when the title, whole percent or colour changes.
 */
public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();
    private boolean visible = true;
    private String lastShown;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    // addPlayer
    public void method_14088(class_3222 player) {
        if (players.contains(player)) return;
        players.add(player);
        if (visible) {
            lastShown = hostDescribe();
            Launcher.print("[bossbar] " + lastShown + " (shown to " + player.hostLabel() + ")");
        }
    }

    // setVisible
    public void method_14091(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        if (!players.isEmpty()) {
            if (visible) {
                hostChanged();
            } else {
                Launcher.print("[bossbar] " + hostDescribe() + " (hidden)");
                lastShown = null;
            }
        }
    }

    // clearPlayers
    public void method_14094() {
        if (players.isEmpty()) return;
        players.clear();
        if (visible) Launcher.print("[bossbar] " + hostDescribe() + " (removed)");
        lastShown = null;
    }

    // Prints the bar when what its players see changes (title, whole percent, colour).
    @Override
    protected void hostChanged() {
        if (!visible || players.isEmpty()) return;
        String now = hostDescribe();
        if (!now.equals(lastShown)) {
            lastShown = now;
            Launcher.print("[bossbar] " + now);
        }
    }
}
