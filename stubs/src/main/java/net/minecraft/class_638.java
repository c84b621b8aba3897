// Stand-in for Minecraft's ClientWorld (class_638): the client's view of the server world (same blocks and entities).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;
    private class_746 player;

    public class_638(class_3218 serverWorld) {
        super(true, serverWorld.hostBlockMap());
        this.serverWorld = serverWorld;
    }

    void hostSetPlayer(class_746 player) {
        this.player = player;
    }

    // The server world's entities, with the client player standing in for its server player.
    @Override
    public List<class_1297> hostEntities() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : serverWorld.hostEntities()) {
            out.add(player != null && e == player.hostSource() ? player : e);
        }
        return out;
    }

    @Override
    public long method_8510() {
        return serverWorld.method_8510();
    }

    // getServer: a client world has none
    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    // spawnEntity: entities come from the server here
    @Override
    public boolean method_8649(class_1297 entity) {
        return false;
    }
}
