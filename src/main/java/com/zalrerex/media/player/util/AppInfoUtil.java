package com.zalrerex.media.player.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The host app's debuggable flag and version name.
 */
public final class AppInfoUtil {
    /**
     * True only for builds the manifest marks debuggable.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Empty when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // versionName is null when the manifest sets none; only a missing package gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
