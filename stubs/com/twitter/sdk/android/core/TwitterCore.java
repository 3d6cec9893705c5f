/* Stand-in for the Twitter kit (not served): only the members this app calls. */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The kit caches a client per session and uses a guest client when no session is active; this
     * stub does neither.
     */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(sessionManager.getActiveSession());
    }

    public static class SessionManager {
        private TwitterSession activeSession;

        public TwitterSession getActiveSession() {
            return activeSession;
        }

        public void setActiveSession(TwitterSession session) {
            activeSession = session;
        }
    }
}
