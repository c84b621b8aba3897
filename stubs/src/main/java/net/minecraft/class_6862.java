// Stand-in for Minecraft's TagKey (class_6862): a named tag, compared by its id.
package net.minecraft;

public final class class_6862<T> {
    private final class_2960 id;

    public class_6862(class_2960 id) {
        this.id = id;
    }

    public class_2960 hostId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> other && other.id.toString().equals(id.toString());
    }

    @Override
    public int hashCode() {
        return id.toString().hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
