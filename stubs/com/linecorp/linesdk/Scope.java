/* Stand-in for the LINE SDK (not served): only the members this app calls. */
package com.linecorp.linesdk;

public enum Scope {
    PROFILE
}
