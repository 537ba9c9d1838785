/*
 * Receives the result of liveManager.setOperator during a live line switch. On success it rebuilds
 * the shared MediaUrlConfig from the chosen CDN item and asks it for a URL, and GetUrlCallbackImpl
 * finishes the switch. On error the caller gets the message.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.model.CdnSwitchModel;
import com.zalrerex.sdk.model.bean.StreamBean;
import com.zalrerex.sdk.module.system.CDNItem;

import java.util.List;

final class SetOperatorCallbackImpl implements CdnSwitchModel.OnSetOperatorListener {
    /**
     * Package-private so that GetUrlCallbackImpl can report through them.
     */
    final OnSetNetworkCallback callback;
    final LiveSdk liveSdk;

    SetOperatorCallbackImpl(LiveSdk liveSdk, OnSetNetworkCallback callback) {
        this.liveSdk = liveSdk;
        this.callback = callback;
    }

    @Override
    public void onSetOperatorSuccess(CDNItem cdnItem, List<String> urlList) {
        StreamBean configStream = cdnItem.getStream();
        // Resets before setting the stream so that no URL from the previous line survives.
        MediaUrlConfig.getInstance().reset();
        MediaUrlConfig.getInstance().setStream(configStream);
        // A null or empty list leaves only the stream setting in place.
        if (urlList != null && urlList.size() > 0) {
            MediaUrlConfig.getInstance().setUrlList(urlList);
            MediaUrlConfig.getInstance().useUrlList(5);
        }
        MediaUrlConfig.getInstance().getUrl(new GetUrlCallbackImpl(this));
    }

    @Override
    public void onSetOperatorError(int code, String msg) {
        if (callback != null) {
            callback.onSwitchError(msg);
        }
    }
}
