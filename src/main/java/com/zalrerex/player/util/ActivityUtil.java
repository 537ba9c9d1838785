package com.zalrerex.player.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

public class ActivityUtil {
    public static boolean isFullScreen(Activity activity) {
        // Only the FLAG_FULLSCREEN bit is tested, so other window flags don't affect the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static boolean isPortrait(Activity activity) {
        // Landscape and undefined both give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
