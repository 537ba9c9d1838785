/*
 * Shows alerts from a context: one dialog fragment kept in a static field so it can later be
 * dismissed, and one reused short toast whose text changes on each call.
 */
package com.zalrerex.player.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalrerex.player.dialog.AlertDialogFragment;

public class ShowAlertUtils {
    private static Toast toast = null;

    public static AlertDialogFragment alertDialogFragment;

    /**
     * A second call overwrites the stored reference, so dismissing closes only the newest dialog.
     */
    public static void showAlertDialogFragment(final Context context, String message) {
        alertDialogFragment = AlertDialogFragment.newInstance(message);
        // The context must be a FragmentActivity or this cast throws.
        alertDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "alert");//调用show()方法显示窗口
    }

    public static void dismissAlertDialogFragment() {
        if (alertDialogFragment != null) {
            alertDialogFragment.dismiss();
            alertDialogFragment = null;
        }
    }

    public static void showToast(final Context context, String message) {
        if (toast != null) {
            toast.setText(message);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
