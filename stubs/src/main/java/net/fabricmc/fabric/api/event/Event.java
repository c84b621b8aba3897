// Stand-in for Fabric API's Event: listeners in registration order and an invoker built from them.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
    }

    /** Like Fabric's EventFactory.createArrayBacked: the invoker walks the live listener list. */
    public static <T> Event<T> hostCreate(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

}
