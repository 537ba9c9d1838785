/*
 * Gson model for one CDN entry: each field is bound by @SerializedName to the JSON key of the same
 * name, so renaming a Java field does not change which key it maps to. Getters and setters cover
 * operators, sourceName and stream, while cur is written only through setIsSelected.
 */
package com.zalrerex.sdk.module.system;

import com.google.gson.annotations.SerializedName;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.StreamEntity;

import java.util.ArrayList;

/**
 * cdn数据
 */
public class CDNItem {
    @SerializedName("operators")
    private ArrayList<NetItem> operators;
    @SerializedName("sourceName")
    private String sourceName;
    @SerializedName("stream")
    private StreamEntity stream;
    @SerializedName("cur")
    private int cur;
    @SerializedName("host")
    private String host;
    @SerializedName("rtmpGet")
    private String rtmpGet;

    public ArrayList<NetItem> getOperators() {
        return operators;
    }

    public String getSourceName() {
        return sourceName;
    }

    public StreamEntity getStream() {
        return stream;
    }

    public void setOperators(ArrayList<NetItem> operators) {
        this.operators = operators;
    }

    /**
     * 当前选中的线路, 记在 cur 中
     */
    public void setIsSelected(boolean isSelected) {
        // Stores 1 for true and 0 for false, so the selection is kept as the int that the cur key
        // carries rather than as a boolean.
        this.cur = isSelected ? 1 : 0;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStream(StreamEntity stream) {
        this.stream = stream;
    }
}
