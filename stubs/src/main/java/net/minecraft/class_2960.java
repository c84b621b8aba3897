// Stand-in for Minecraft's Identifier (class_2960): "namespace:path" resource id.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+")) {
            // Bad characters throw IllegalArgumentException here, unlike the game, which throws
            // its own InvalidIdentifierException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!path.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    // of(namespace, path)
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    // of("namespace:path"); a bare path means the minecraft namespace
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, i), id.substring(i + 1));
    }

    public String hostNamespace() {
        return namespace;
    }

    public String hostPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
