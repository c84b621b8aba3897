// Stand-in for Fabric Loader's EnvType: which physical side (client or dedicated server) code is meant for.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
