/*
 * Declares no fields, so Gson parsing ignores every key and returns an empty instance.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

/**
 * 直播间模块配置
 */
public class ModuleConfig {

    public static ModuleConfig objectFromData(String str) {
        return new Gson().fromJson(str, ModuleConfig.class);
    }
}
