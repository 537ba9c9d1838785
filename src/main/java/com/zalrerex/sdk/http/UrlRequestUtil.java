/*
 * Sends GET requests whose body is ignored, with host failover. doRequest expands a URL into one
 * copy per host of the first group containing its host and appends the original URL last.
 * requestFromList tries those copies in order, moving to the next on an error or a non-2xx status
 * until one succeeds or the list ends. A listener, when given, hears success with the URL that
 * worked, or a failure code once the last entry fails.
 */
package com.zalrerex.sdk.http;

import android.text.TextUtils;

import com.zalrerex.sdk.data.NetworkChecker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * <p>
 *     按host分组依次尝试请求url
 * </p>
 */

public class UrlRequestUtil {

    public static interface OnRequestListener {
        public abstract void onRequestSuccess(String url);
        public abstract void onRequestFail(int errorCode, String error);
    }

    /**
     * 在非空列表中从startIndex开始进行url请求
     * @param urlList url尝试列表
     * @param startIndex 从哪个下标开始尝试
     * @param listener 回调监听器
     *
     * 过程：从非空列表中的startIndex开始进行url请求，如果请求成功，则不再请求；如果请求失败，则检查是否有下一个，
     * 有则进行请求，否则，失败。
     */
    static void requestFromList(final List<String> urlList, final int startIndex, final OnRequestListener listener) {
        // An empty list or an out-of-range start ends silently, without calling the listener.
        if (urlList == null || urlList.size() == 0) {
            return;
        }

        if (startIndex > urlList.size() -1) {
            return;
        }

        final String url = urlList.get(startIndex);

        // Empty entries are skipped; an empty last entry reports failure 11000.
        if (TextUtils.isEmpty(url)) {
            if (startIndex >= urlList.size() - 1) {
                if (listener != null) {
                    listener.onRequestFail(11000, "加载失败");
                }
                return;
            } else {
                requestFromList(urlList, startIndex + 1, listener);
                return;
            }
        } else if (!NetworkChecker.isNetworkAvailable()) {
            return;
        }

        ApiService.sendRequest(url, new Observer<Response<Void>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response<Void> response) {
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onRequestSuccess(url);
                    }
                } else {
                    // A non-2xx status goes through the error path, so it advances to the next URL
                    // exactly like a transport error.
                    onError(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // An error or a failed status moves to the next URL.
                if (startIndex >= urlList.size() - 1) {
                    if (listener != null) {
                        listener.onRequestFail(10006, e.getMessage());
                    }
                } else {
                    requestFromList(urlList, startIndex + 1, listener);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public static void doRequest(final String url, final List<List<String>> hostGroups, final OnRequestListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onRequestFail(11000, "url不能为null");
            }
            return;
        }

        // URL on host a with groups [[a, b]] gives [url on a, url on b, url], so the original host
        // is tried again last. String.replace substitutes every occurrence of the host text,
        // including any in the path or query.
        List<String> urlList = new ArrayList<>();
        if (hostGroups != null) {
            final String host = NetworkChecker.getHost(url);
            for (int i = 0; i < hostGroups.size(); i++) {
                List<String> group = hostGroups.get(i);
                // Only the first group containing the host is used.
                if (group != null && group.contains(host)) {
                    for (String h: group) {
                        urlList.add(url.replace(host, h));
                    }
                    break;
                }
            }
        }
        urlList.add(url);

        requestFromList(urlList, 0, listener);
    }
}
