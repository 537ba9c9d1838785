/*
 * Routes a view's back key to the SDK's goback() on key-down and swallows every other back-key
 * action.
 */
package com.zalrerex.sdk;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    private BasicSdk sdk;

    BackKeyListener(BasicSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //只在按下时返回，其余动作直接消费
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            sdk.mMtEventListener.goback();
        }
        // Back key-down still returns false, so the view's default handling also runs.
        return false;
    }
}
