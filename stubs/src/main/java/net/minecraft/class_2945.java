// Stand-in for Minecraft's DataTracker (class_2945): the entity's synced data; the mod declares none, so it holds none.
package net.minecraft;

public class class_2945 {
    private final class_1297 entity;

    private class_2945(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 hostEntity() {
        return entity;
    }

    // DataTracker.Builder: handed to Entity.initDataTracker while the entity is made
    public static class class_9222 {
        private final class_1297 entity;

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        public class_2945 hostBuild() {
            return new class_2945(entity);
        }
    }
}
