/*
 * Collects request headers by name; a repeated name keeps the last value, and put and putAll
 * return this for chaining.
 */
package cn.m4399.operate.support.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers by name.
 */
public class Headers {
    private final HashMap<String, String> headers = new HashMap<>();

    public static Headers create() {
        return new Headers();
    }

    public Headers put(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Headers putAll(Map<String, String> all) {
        if (all != null) {
            headers.putAll(all);
        }
        return this;
    }

    /**
     * Returns a copy, so later puts leave a map already handed out unchanged.
     */
    public HashMap<String, String> toMap() {
        return new HashMap<>(headers);
    }
}
