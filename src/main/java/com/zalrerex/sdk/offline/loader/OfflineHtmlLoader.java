/*
 * An OfflineLoader bound to a FileRequestHandler, so pages, scripts and API data are served with
 * their parsed headers.
 */
package com.zalrerex.sdk.offline.loader;

import android.content.Context;

import com.zalrerex.sdk.offline.handler.FileRequestHandler;

/**
 * 加载离线的页面、脚本和接口数据
 */
public class OfflineHtmlLoader extends OfflineLoader {
    public OfflineHtmlLoader(Context context) {
        super(new FileRequestHandler(context));
    }
}
