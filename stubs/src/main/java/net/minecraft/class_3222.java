// Stand-in for Minecraft's ServerPlayerEntity (class_3222): the server's player, with its network handler and world.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    // networkHandler
    public class_3244 field_13987;

    // An offline-mode player: the UUID comes from the name, as the game makes it without an account.
    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    // getServerWorld
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }
}
