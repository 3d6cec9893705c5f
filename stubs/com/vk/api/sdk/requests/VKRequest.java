/* Stand-in for the VK SDK (not served): only the members this app calls. */
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject r) throws Exception {
        return (T) r;
    }
}
