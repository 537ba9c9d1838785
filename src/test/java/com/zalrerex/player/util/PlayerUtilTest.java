/*
 * Robolectric checks of ShowAlertUtils' dialog and toast, ActivityUtil's orientation and
 * fullscreen reads, and NetMonitor's network availability.
 */
package com.zalrerex.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilTest {

    @Test
    public void alertDialogAndToastShowTheMessage() {
        // The dialog is shown as a fragment, which needs a FragmentActivity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShowAlertUtils.showAlertDialogFragment(activity, "no network");
        // The fragment transaction is posted; idling the main looper commits it and shows the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("no network", shadowOf(dialog).getMessage().toString());
        ShowAlertUtils.dismissAlertDialogFragment();
        // Dismissal is posted too, so the looper is idled again before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        ShowAlertUtils.showToast(activity, "first");
        ShowAlertUtils.showToast(activity, "second");
        // Only the latest toast is checked, and it is the second.
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenAndNetworkStateAreRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityUtil.isPortrait(activity));
        // A fresh Activity lacks FLAG_FULLSCREEN; adding it flips the result.
        assertFalse(ActivityUtil.isFullScreen(activity));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(ActivityUtil.isFullScreen(activity));
        // The +land qualifier affects Activities built afterwards, so a new one is built to see
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(ActivityUtil.isPortrait(Robolectric.buildActivity(Activity.class).setup().get()));

        assertTrue(NetMonitor.isNetworkAvailable(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is still connecting does not count as available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetMonitor.isNetworkAvailable(activity));
        // No active network at all is also unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetMonitor.isNetworkAvailable(activity));
    }
}
