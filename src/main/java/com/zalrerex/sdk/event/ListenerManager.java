/*
 * Keeps listeners in one process-wide map keyed by name, so callers can set, look up, test or
 * clear them before or after init. The single instance is created eagerly and shared by every
 * caller of getInstance.
 */
package com.zalrerex.sdk.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字保存监听, init 前后都可设置
 */
public class ListenerManager {
    private static final ListenerManager instance = new ListenerManager();
    private final Map<String, Object> listeners = new ConcurrentHashMap<>();

    public static ListenerManager getInstance() {
        return instance;
    }

    public void setListener(String key, Object listener) {
        // A null listener removes the key instead of being stored, since ConcurrentHashMap rejects
        // null values.
        if (listener == null) {
            listeners.remove(key);
        } else {
            listeners.put(key, listener);
        }
    }

    public Object getListener(String key) {
        return listeners.get(key);
    }

    public boolean isContainsListener(String key) {
        return listeners.containsKey(key);
    }

    public void clearAllListener() {
        listeners.clear();
    }
}
