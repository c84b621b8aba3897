// Stand-in for Minecraft's EntityRendererFactory (class_5617): makes an entity's renderer from the renderer context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_6344<T> create(class_5617.class_5618 ctx);

    // EntityRendererFactory.Context
    final class class_5618 {
        public class_5618() {
        }
    }
}
