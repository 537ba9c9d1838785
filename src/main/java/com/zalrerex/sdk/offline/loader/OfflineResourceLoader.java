/*
 * An OfflineLoader bound to an ApiRequestHandler, so cached videos are served with Range support.
 */
package com.zalrerex.sdk.offline.loader;

import android.content.Context;

import com.zalrerex.sdk.offline.handler.ApiRequestHandler;

/**
 * 加载离线的视频
 */
public class OfflineResourceLoader extends OfflineLoader {
    public OfflineResourceLoader(Context context) {
        super(new ApiRequestHandler(context));
    }
}
