package com.zalrerex.sdk;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrerex.sdk.widget.MtWebView;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page of a WebView entry point under Robolectric, whose WebView runs no script: the page's
 * side is the htsdk:// navigations it would make, handed to the SDK's WebViewClient.
 */
final class WebPage {
    final WebView web;
    final WebViewClient client;
    final String url;

    /** Takes the URL the SDK's WebView loaded, lets its client pass it, and loads it from the stand-in. */
    WebPage(ViewGroup container) throws Exception {
        MtWebView view = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof MtWebView) {
                view = (MtWebView) container.getChildAt(i);
            }
        }
        // Takes the last MtWebView in the container; none found means a NullPointerException here.
        // The WebView is its first child.
        web = (WebView) view.getChildAt(0);
        client = shadowOf(web).getWebViewClient();
        url = shadowOf(web).getLastLoadedUrl();
        // A null response means the client lets the WebView load the page itself.
        assertNull(client.shouldInterceptRequest(web, url));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** Navigates to htsdk://address#json from the page, as its script does. */
    void send(String address, String json) throws Exception {
        // Puts the page's URL into the WebView's history before the navigation arrives.
        shadowOf(web).pushEntryToHistory(url);
        // The JSON is URL-encoded into the fragment. True means the client took the navigation
        // instead of letting the WebView follow it.
        assertTrue(client.shouldOverrideUrlLoading(web, "htsdk://" + address + "#" + URLEncoder.encode(json, "utf-8")));
        // Runs what the message posted to the main looper, so callers can assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the SDK ran in the page. */
    String script() {
        // The SDK runs script through javascript: URLs, so the last loaded URL is the last script.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A listener of this type that adds each call, as name[args], to the list. */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call with no arguments gets null args and is recorded as the bare name, e.g.
            // "initSuccess".
            calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
            // Returning null suits only listener methods that return void or an object. A
            // primitive return type would throw.
            return null;
        });
    }
}
