/*
 * Returns the fetched line list, or signals failure without any message.
 */
package com.zalrerex.sdk.event;

import com.zalrerex.sdk.module.NetWorkEntity;

public interface OnGetNetworkChoicesListener {
    void onGetChoicesSuccess(NetWorkEntity netWorkEntity);

    void onGetChoicesError();
}
