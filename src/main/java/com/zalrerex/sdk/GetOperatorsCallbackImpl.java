/*
 * Passes the result of the live line query from getNetworkChoices to the caller's callback. A null
 * callback turns both outcomes into no-ops.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.model.CdnSwitchModel;
import com.zalrerex.sdk.module.NetWorkEntity;

final class GetOperatorsCallbackImpl implements CdnSwitchModel.OnGetOperatorsListener {
    private OnGetNetworkChoicesCallback callback;

    GetOperatorsCallbackImpl(LiveSdk liveSdk, OnGetNetworkChoicesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetOperationSuccess(NetWorkEntity entity) {
        if (callback != null) {
            callback.onGetChoicesSuccess(entity);
        }
    }

    @Override
    public void onGetOperationError(int errorCode, String msg) {
        if (callback != null) {
            // Only the message reaches the caller; the numeric error code is not passed on.
            callback.onGetChoicesError(msg);
        }
    }
}
