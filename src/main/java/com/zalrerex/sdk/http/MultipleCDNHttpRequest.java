/*
 * Only holds the result callback: the response on success, error text on failure, or a cancel.
 */
package com.zalrerex.sdk.http;

/**
 * 多 CDN 地址请求
 */
public final class MultipleCDNHttpRequest {
    /**
     * 请求结果回调
     */
    public interface RequestCallback {
        void onSuccess(String response);

        void onFail(String error);

        void onCancel();
    }
}
