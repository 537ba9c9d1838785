/*
 * Forwards each broadcast it receives to one callback and ignores the intent's contents. The
 * listener given to the constructor must not be null, because onReceive calls it without a check.
 */
package com.zalrerex.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态变化广播 (android.net.conn.CONNECTIVITY_CHANGE)
 */
public class NetStateReceiver extends BroadcastReceiver {
    private OnNetStateChange listener;

    public NetStateReceiver(OnNetStateChange listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onChange();
    }

    public interface OnNetStateChange {
        void onChange();
    }
}
