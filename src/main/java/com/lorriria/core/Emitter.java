/*
 * Synchronous event dispatch by name: on appends a listener to the name's list, and emit calls
 * each listener on the caller's thread with the name, the argument and this emitter.
 */
package com.lorriria.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each emitted event to the listeners registered on its name, in the order they were added.
 */
public class Emitter {
    private final Map<String, List<Listener>> mListeners = new HashMap<>();

    public interface Listener {
        void onEvent(String event, Object args, Emitter self);
    }

    public synchronized Emitter on(String event, Listener listener) {
        List<Listener> listeners = mListeners.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(event, listeners);
        }
        listeners.add(listener);
        return this;
    }

    public Emitter emit(String event) {
        return emit(event, null);
    }

    public Emitter emit(String event, Object args) {
        List<Listener> listeners;
        synchronized (this) {
            // Copied under the lock and called outside it, so a listener may call on or emit
            // itself; one added meanwhile first hears the next emit.
            listeners = mListeners.containsKey(event) ? new ArrayList<>(mListeners.get(event)) : new ArrayList<Listener>();
        }
        for (Listener listener : listeners) {
            listener.onEvent(event, args, this);
        }
        return this;
    }
}
