/*
 * Holds an operator key plus an icon id that callers resolve and store through setIconId.
 */
package com.zalrerex.sdk.module;

/**
 * 线路运营商
 */
public class NetItem {
    private String key; //运营商标识, 也是图标资源名
    private int iconId;

    public String getKey() {
        return key;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
