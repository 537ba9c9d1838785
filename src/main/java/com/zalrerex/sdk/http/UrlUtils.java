package com.zalrerex.sdk.http;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Url utils
 */
public final class UrlUtils {
    private static String OPEN_HOST = "open.sdkhost.example";
    private static String HTSDK_SCHEME = "htsdk";

    /**
     * Whether the url is htsdk protocol
     * @param url the target url
     * @return true when the url protocol equals {@link UrlUtils#HTSDK_SCHEME} otherwise, false
     */
    public static boolean isHtsdkUrl(String url) {
        String scheme = getScheme(url);
        return HTSDK_SCHEME.equals(scheme);
    }

    /**
     * Determine whether the address part of the url equals the target
     * @param url    the source url
     * @param target the address to match
     * @return true for equality and false for inequality
     */
    public static boolean isAddressEqual(String url, String target) {
        // target must not be null, but a URL without "://" is compared as the empty string.
        return target.equals(getAddress(url));
    }

    /**
     * Whether the url scheme is in the support list
     * @param url the target url
     * @return true when the url protocol in the support list otherwise, false
     */
    public static boolean isSupportedScheme(String url) {
        String scheme = getScheme(url);
        // Scheme matching ignores case except for htsdk, which has to match exactly, as in
        // isHtsdkUrl.
        return scheme.equalsIgnoreCase("http") ||
                scheme.equalsIgnoreCase("https") ||
                scheme.equalsIgnoreCase("ftp") ||
                scheme.equals(HTSDK_SCHEME);
    }

    public static boolean isOpenHostUrl(String url) {
        // This is a plain substring test, so the host may appear anywhere in the URL, including in
        // the path or query.
        return url.contains(OPEN_HOST);
    }

    public static String getAddress(String url) {
        String[] split = url.split("://");
        return split.length <= 1 ? "" : split[1].split("#")[0];
    }

    /**
     * Get the data of the url fragment in JSONObject
     * @param url the target url
     * @return the json object in url fragment
     */
    public static JSONObject getJsonObjectFragment(String url) throws JSONException {
        // The URL must contain "#", otherwise indexOf returns -1 and substring throws. Everything
        // after the first "#" is parsed, and the first array element is never used.
        String[] result = {url.substring(0, url.indexOf("#")), url.substring(url.indexOf("#") + 1, url.length())};
        return new JSONObject(unescapeHtml(result[1]));
    }

    /**
     * Get the data of the url fragment in JSONArray
     * @param url the target url
     * @return the json array in url fragment
     */
    public static JSONArray getJsonArrayFragment(String url) throws JSONException {
        String[] result = {url.substring(0, url.indexOf("#")), url.substring(url.indexOf("#") + 1, url.length())};
        return new JSONArray(unescapeHtml(result[1]));
    }

    private static String getScheme(String url) {
        String[] split = url.split("://");
        // Without "://" the whole URL is returned as the scheme.
        return split[0];
    }

    private static String unescapeHtml(String str) {
        // Only these five entities are replaced, and "&amp;" is left as it is.
        return !TextUtils.isEmpty(str) ? str.replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&quot;", "\"")
                .replaceAll("&#39;", "'") : str;
    }

}
