/* Stand-in for the VK SDK (not served): only the members this app calls. */
package com.vk.api.sdk.auth;

public enum VKScope {
    OFFLINE
}
