/*
 * Keeps a process-wide, thread-safe map from string keys to LogConfig.User entries in static
 * state; get returns null when the map is empty or lacks the key, and clear empties it.
 */
package com.zalrerex.sdk.log;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UserConfigLogCache {

    private static final ConcurrentHashMap<String, LogConfig.User> userConfigs = new ConcurrentHashMap<>();

    public static void put(String key, String configRef) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (userConfigs.contains(key)) {

        }
    }

    public static LogConfig.User get(String key) {
        if (userConfigs == null || userConfigs.size() == 0) {
            return null;
        }
        return userConfigs.get(key);
    }

    public static void clear() {
        userConfigs.clear();
    }

}
