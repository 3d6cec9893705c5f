/* Stand-in for the Twitter kit (not served): only the members this app calls. */
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }
}
