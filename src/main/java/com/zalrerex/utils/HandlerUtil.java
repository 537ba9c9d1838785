/*
 * Runs tasks on the main thread by posting them to its looper.
 */
package com.zalrerex.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    /**
     * One main-looper handler serves every caller; a post made from the main thread still waits
     * its turn.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 投递到主线程执行
     */
    public static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
