/* Stand-in for the LINE SDK (not served): only the members this app calls. */
package com.linecorp.linesdk.api;

public class LineApiClient {
    final String channelId;
    boolean loggedOut;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public void logout() {
        loggedOut = true;
    }
}
