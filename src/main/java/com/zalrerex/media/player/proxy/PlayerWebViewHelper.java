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
     * @param applicationClassName the app's Application class, or null for the class of the
     *                             WebView's application context
     * @return whether the WebView was told of the change
     */
    public static boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        return notifyProxyChange(webView, applicationClassName);
    }

    public static boolean resetProxy(WebView webView) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        return notifyProxyChange(webView, null);
    }

    private static boolean notifyProxyChange(WebView webView, String applicationClassName) {
        Context appContext = webView.getContext().getApplicationContext();
        try {
            Class<?> applicationClass = applicationClassName == null ? appContext.getClass() : Class.forName(applicationClassName);
            Field loadedApkField = applicationClass.getField("mLoadedApk");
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
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
