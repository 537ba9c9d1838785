/*
 * Final step of a live line switch. It receives the URL that MediaUrlConfig picked after
 * SetOperatorCallbackImpl set up the stream, and reports through the parent's callback.
 */
package com.zalrerex.sdk;

import android.text.TextUtils;

import com.zalrerex.sdk.http.MediaUrlConfig;

final class GetUrlCallbackImpl implements MediaUrlConfig.GetUrlCallback {
    private SetOperatorCallbackImpl parent;

    GetUrlCallbackImpl(SetOperatorCallbackImpl parent) {
        this.parent = parent;
    }

    @Override
    public void onGetUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The video presenter reloads with the new address before success is reported. An
            // empty or null URL yields an error instead.
            parent.liveSdk.videoPresenter.reloadNgbIpUrl(url);
            if (parent.callback != null) {
                parent.callback.onSwitchSuccess();
            }
        } else {
            if (parent.callback != null) {
                parent.callback.onSwitchError("url is null");
            }
        }
    }
}
