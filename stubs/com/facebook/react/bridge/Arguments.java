/*
 * Stand-in for React Native (react-android): makes the maps and arrays sent to JavaScript. They
 * hold plain Java values and print as JSON, which is what the JavaScript side would receive.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Arguments {

    /**
     * Unlike React Native, whose createMap returns a native-backed WritableNativeMap, this stub
     * returns a plain Java map.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /**
     * Elements are copied unconverted here, while React Native converts each into a native array
     * value.
     */
    public static WritableArray fromList(List<?> list) {
        return new JavaOnlyArray(list);
    }

    private static class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public boolean hasKey(String name) {
            return containsKey(name);
        }

        @Override
        public String getString(String name) {
            return (String) get(name);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            put(key, value);
        }

        @Override
        public void putArray(String key, WritableArray value) {
            put(key, value);
        }

        @Override
        public String toString() {
            return new JSONObject(this).toString();
        }
    }

    private static class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
        JavaOnlyArray(List<?> list) {
            super(list);
        }

        @Override
        public String toString() {
            return new JSONArray(this).toString();
        }
    }
}
