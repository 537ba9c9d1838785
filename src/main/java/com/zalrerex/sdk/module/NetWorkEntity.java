/*
 * Line-list response holding a code, a message and CDN items read from data. HttpCallbacks reads
 * the public code field directly and drops the list when it is nonzero.
 */
package com.zalrerex.sdk.module;

import com.google.gson.annotations.SerializedName;
import com.zalrerex.sdk.module.system.CDNItem;

import java.util.List;

/**
 * 线路列表
 */
public class NetWorkEntity {
    /**
     * 0 为成功
     */
    public int code;
    private String msg;
    @SerializedName("data")
    private List<CDNItem> cdnItems;

    /**
     * Sets only items and message, leaving code at 0, so the entity counts as a success.
     */
    public NetWorkEntity(List<CDNItem> cdnItems, String msg) {
        this.cdnItems = cdnItems;
        this.msg = msg;
    }

    public List<CDNItem> getCdnItems() {
        return cdnItems;
    }
}
