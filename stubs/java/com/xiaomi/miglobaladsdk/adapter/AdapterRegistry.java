package com.xiaomi.miglobaladsdk.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi mediation SDK's AdapterRegistry (miglobaladsdk is not served): the
 * adapter class registered under each network key ("fb", "ab", "mi", "abb" ...).
 */
public final class AdapterRegistry {

    private static final AdapterRegistry INSTANCE = new AdapterRegistry();

    private final Map<String, String> adapters = new HashMap<>();

    public static AdapterRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, String className) {
        adapters.put(key, className);
    }

    public synchronized String getAdapterClass(String key) {
        return adapters.get(key);
    }
}
