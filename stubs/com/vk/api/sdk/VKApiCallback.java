/* Stand-in for the VK SDK (not served): only the members this app calls. */
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(VKApiExecutionException e);
}
