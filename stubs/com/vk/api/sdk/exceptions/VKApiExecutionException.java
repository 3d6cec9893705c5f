/* Stand-in for the VK SDK (not served): only the members this app calls. */
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends Exception {
    public VKApiExecutionException(String message) {
        super(message);
    }
}
