/*
 * Fan-out of native events: register adds a channel, and send hands each event to every channel
 * registered so far, in order.
 */
package com.lorriria.nt.ability.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each native event to every registered channel.
 */
public class ChannelMgr {
    private final List<Channel> mChannels = new ArrayList<>();

    public synchronized void register(Channel channel) {
        mChannels.add(channel);
    }

    public void send(String event, String data) {
        List<Channel> channels;
        synchronized (this) {
            // Snapshot taken under the lock so the channels run outside it.
            channels = new ArrayList<>(mChannels);
        }
        for (Channel channel : channels) {
            channel.send(event, data);
        }
    }
}
