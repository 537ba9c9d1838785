package com.zalrerex.media.player.report;

import android.content.Context;
import android.net.Uri;

import com.zalrerex.media.player.util.AppInfoUtil;

/**
 * Builds what every playback report shares: the app's package name and version.
 */
public class ReporterFactory {
    public static String create(Context context) {
        // Both values are encoded. The version is "" when the package cannot be read.
        return "appName=" + Uri.encode(context.getPackageName()) + "&appVersion=" + Uri.encode(AppInfoUtil.getVersionName(context));
    }
}
