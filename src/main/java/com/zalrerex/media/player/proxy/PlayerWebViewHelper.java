package com.zalrerex.media.player.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Points a WebView's HTTP(S) traffic at a proxy (the local offline server) and back. The WebView
 * reads the process proxy settings when it is told that they changed; as an app cannot send that
 * broadcast, it is handed to the app's own proxy-change receivers.
 */
public final class PlayerWebViewHelper {

    /**
     * @param applicationClassName not read (its only caller passes null): the receivers are found
     *                             through the WebView's application context
     */
    public static void setProxy(WebView webView, String host, int port, String applicationClassName) {
        // System properties are process-wide, so other HTTP clients that read them go through the
        // proxy too, not only this WebView.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        notifyProxyChange(webView);
    }

    /**
     * Clears all four, including any proxy the app set by itself.
     */
    public static void resetProxy(WebView webView) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        notifyProxyChange(webView);
    }

    /**
     * Reaches the app's registered receivers through the application's LoadedApk by reflection.
     * Each one whose class name contains ProxyChangeListener is called directly with a
     * PROXY_CHANGE_ACTION intent.
     */
    private static void notifyProxyChange(WebView webView) {
        Context appContext = webView.getContext().getApplicationContext();
        // Any failure here is swallowed. The properties stay changed and the WebView is simply not
        // told.
        try {
            Field loadedApkField = appContext.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);
            Field receiversField = loadedApk.getClass().getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Map<?, ?> receivers = (Map<?, ?>) receiversField.get(loadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((Map<?, ?>) receiverMap).keySet()) {
                    if (receiver.getClass().getName().contains("ProxyChangeListener")) {
                        ((BroadcastReceiver) receiver).onReceive(appContext, new Intent(Proxy.PROXY_CHANGE_ACTION));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
