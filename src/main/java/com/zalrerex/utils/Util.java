/*
 * Static Android helpers that convert between dp and pixels using screen density, check for an
 * active network, prune old entries under the app cache directory, load asset images as drawables,
 * and total the received bytes from the kernel's per-interface counters in /proc/net/dev. The
 * methods share no state beyond the log tag.
 */
package com.zalrerex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class Util {
    private static String TAG = Util.class.getName();

    /**
     * dp to px
     */
    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.625 is
        // 7.875, plus 0.5 is 8.375, which gives 8.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * px to dp
     */
    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some network is active, not that it reaches any host.
        return conn.getActiveNetworkInfo() != null;
    }


    public static void clearCache(Context context, int daysToKeep) {
        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", daysToKeep));

        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), daysToKeep);

        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    /**
     * Returns the number of entries deleted across the whole tree; a null or non-directory dir
     * gives 0.
     */
    static int clearCacheFolder(final File dir, final int daysToKeep) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    // first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, daysToKeep);
                    }

                    // then delete the files and subdirectories in this dir
                    // only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - daysToKeep * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one raised when listFiles returns null, ends the scan
                // of this directory, but deletions counted so far are still returned.
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }

        return deletedFiles;
    }

    public static Drawable getAssetDrawable(Context context, String assetName) {
        BitmapDrawable d;
        try {
            //获取AssetManager
            AssetManager am = context.getAssets();
            //通过AssetManager的open方法获取assert路径下的文件的InputStream
            InputStream is = am.open(assetName);
            //通过InputStream创建一个BitmapDrawable对象
            d = new BitmapDrawable(BitmapFactory.decodeStream(is));
        } catch (IOException e) {
            // A missing asset yields null rather than an exception, so callers must check the
            // result.
            d = null;
            Log.e("htSDK", "Assert中" + assetName + "不存在");
        }
        return d;
    }

    public static long getTotalReceivedBytes() {
        long totalRxBytes = 0;
        try {
            FileReader fstream = new FileReader("/proc/net/dev");
            BufferedReader in = new BufferedReader(fstream, 500);
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Data lines look like "wlan0: 1234 ..."; only interfaces whose names start with
                // rmnet, eth or wlan are summed, so loopback is left out.
                if (line.startsWith("rmnet") || line.startsWith("eth")
                        || line.startsWith("wlan")) {
                    String[] lineSplits = line.split(":");
                    // Splitting on single spaces yields empty strings for runs of spaces; the loop
                    // skips whatever fails to parse and adds only the first number, which is the
                    // received-byte column.
                    String column[] = lineSplits[1].split(" ");
                    int i = 0;
                    // add the first numeric column (received bytes)
                    while (i < column.length) {
                        try {
                            totalRxBytes += Long.parseLong(column[i]);
                            break;
                        } catch (Exception e) {
                        }
                        i++;
                    }
                }
            }
        } catch (IOException e) {
            // -1 means the file could not be read; bytes summed before the error are discarded.
            return -1;
        }
        return totalRxBytes;
    }
}
