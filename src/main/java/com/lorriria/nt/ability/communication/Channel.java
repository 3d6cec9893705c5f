package com.lorriria.nt.ability.communication;

/**
 * A way to hand a native event to a JavaScript side.
 */
public interface Channel {
    void send(String event, String data);
}
