// Stand-in for Minecraft's Packet (class_2596): something the server sends to a player's client.
package net.minecraft;

public interface class_2596 {
}
