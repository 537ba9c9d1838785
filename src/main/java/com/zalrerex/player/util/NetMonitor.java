/*
 * Reports whether the device's active network is both available and connected by asking the
 * connectivity system service; a null context, a missing service or any thrown exception gives
 * false.
 */
package com.zalrerex.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @usage 调用isNetworkAvailable()方法，可返回当前有线网络和WIFI的联机状态。
 */
public class NetMonitor {

    /**
     * 检测WIFI，以及以太网线联机状态
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        try {
            if (context != null) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connMgr != null) {

                    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                    // Both checks are needed, since a network can be available yet not connected,
                    // and a null active network means there is no network.
                    if ((activeInfo != null && activeInfo.isAvailable())
                            && (activeInfo.isConnected())) {
                        available = true;
                    } else {
                        available = false;
                    }

                }
            }
        } catch (Exception e) {
        }
        return available;
    }

}
