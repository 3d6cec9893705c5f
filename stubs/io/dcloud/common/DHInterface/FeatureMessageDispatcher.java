/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): passes a message (such as a WeChat
 * login answer) to every feature that registered a listener, as the runtime's OAuth feature does.
 */
package io.dcloud.common.DHInterface;

import java.util.ArrayList;
import java.util.List;

public class FeatureMessageDispatcher {
    public interface MessageListener {
        void onReceiver(Object message);
    }

    private static final List<MessageListener> listeners = new ArrayList<>();

    public static synchronized void registerListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static synchronized void unregisterListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchMessage(Object message) {
        List<MessageListener> copy;
        synchronized (FeatureMessageDispatcher.class) {
            copy = new ArrayList<>(listeners);
        }
        for (MessageListener listener : copy) {
            listener.onReceiver(message);
        }
    }
}
