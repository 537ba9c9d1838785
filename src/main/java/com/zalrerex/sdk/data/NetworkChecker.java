/*
 * Static helpers about network and device state, plus lenient parsers that return a default, an
 * empty string or false instead of throwing. The no-argument isNetworkAvailable reads the Context
 * kept at SDK init, so it answers false before then or once that reference is cleared.
 */
package com.zalrerex.sdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrerex.player.util.NetMonitor;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.utils.Util;

import org.json.JSONObject;

import java.net.URL;

/**
 * 网络与设备信息
 */
public final class NetworkChecker {

    /**
     * 使用 sdk 初始化时保存的 Context
     */
    public static boolean isNetworkAvailable() {
        Context context = MtConsts.contextSoftReference != null ? MtConsts.contextSoftReference.get() : null;
        return context != null && isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Util.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetMonitor.isNetworkAvailable(context);
    }

    /**
     * Any failure, including null or text such as "12.5", returns def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Null or non-numeric text returns def; "1e3" parses to 1000.0.
     */
    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 地址中的主机名, 解析失败返回空串
     */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 系统 UA
     */
    public static String getUserAgent(Context context) {
        // The context is not read; the value comes from the http.agent system property, and is ""
        // when that is unset.
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    /**
     * Only a JSON object counts, so an array text such as "[1]" gives false.
     */
    public static boolean isJson(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 网络类型, 如 WIFI、LTE; 无网络时为空串
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        // On mobile data the subtype name is returned, for example "LTE"; otherwise the type name,
        // for example "WIFI".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }
}
