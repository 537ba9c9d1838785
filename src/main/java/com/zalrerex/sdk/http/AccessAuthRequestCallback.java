/*
 * Adapts the multi-CDN request callback to the client's access-auth callback: a successful
 * response goes to ApiRequest.dispatchOnAccessAuthEvent with the client callback, a failure goes
 * to its onFail, and a cancel does nothing.
 */
package com.zalrerex.sdk.http;

import com.zalrerex.sdk.event.OnAccessAuthCallback;

/**
 * 鉴权回调
 */
final class AccessAuthRequestCallback implements MultipleCDNHttpRequest.RequestCallback {
    private OnAccessAuthCallback callback;

    /**
     * 请求鉴权的回调<br>成功时交给 {@link ApiRequest#dispatchOnAccessAuthEvent} 分发事件
     * @param callback 客户端业务的回调
     */
    AccessAuthRequestCallback(final OnAccessAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String response) {
        ApiRequest.dispatchOnAccessAuthEvent(response, callback);
    }

    @Override
    public final void onFail(String error) {
        // With a null client callback, failures are dropped silently.
        if (callback != null) {
            callback.onFail(error);
        }
    }

    @Override
    public final void onCancel() {

    }
}
