package com.zalrerex.player.util;

import android.app.Activity;

public class ActivityUtil {
    public static boolean isFullScreen(Activity context) {
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; only that bit is tested, so other
        // window flags don't affect the result.
        return (context.getWindow().getAttributes().flags & 1024) == 1024;
    }

    public static boolean isPortrait(Activity context) {
        // 1 is Configuration.ORIENTATION_PORTRAIT; landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == 1;
    }
}
