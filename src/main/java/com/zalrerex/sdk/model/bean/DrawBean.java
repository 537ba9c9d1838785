/*
 * Gson model of one drawing command, with a parser that turns bad input into null.
 */
package com.zalrerex.sdk.model.bean;

import com.google.gson.Gson;
import com.zalrerex.sdk.log.ZalreRexLogger;

import java.util.List;

public class DrawBean {

    public String c;
    public List<String> d;
    public int n;
    public int p;
    public long receiveTime;
    public double st;
    public int t;
    public String x;

    /**
     * Returns null when Gson throws, after printing and logging the message, so callers must check
     * for null.
     */
    public static DrawBean objectFromData(String str) {
        Gson gson = new Gson();
        DrawBean bean = null;
        try {
            bean = gson.fromJson(str, DrawBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
        return bean;
    }
}
