/*
 * Adapts an access-auth callback to the SDK. A success hands the new token to the sdk's delegate
 * through updateAccessToken. A failure is logged and then passed to the optional fail callback.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnAccessAuthCallback;
import com.zalrerex.sdk.event.OnAccessAuthFailCallback;
import com.zalrerex.sdk.log.ZalreRexLogger;

final class AuthCallbackWrapper implements OnAccessAuthCallback {

    private OnAccessAuthFailCallback failCallback;
    private HtSdk sdk;

    AuthCallbackWrapper(HtSdk sdk, OnAccessAuthFailCallback callback) {
        this.sdk = sdk;
        this.failCallback = callback;
    }

    @Override
    public void onSuccess(String token) {
        // Without a delegate, the new token is dropped.
        if (sdk.delegate != null) {
            sdk.delegate.updateAccessToken(token);
        }
    }

    @Override
    public void onFail(String content) {
        ZalreRexLogger.i(content);
        if (failCallback != null) {
            failCallback.onAccessAuthFail(content);
        }
    }

}
