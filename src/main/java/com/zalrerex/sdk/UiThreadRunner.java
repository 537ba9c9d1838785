/*
 * Posts a WebViewResetTask to the UI thread; the SDK's context must be an Activity or the cast
 * throws.
 */
package com.zalrerex.sdk;

import android.app.Activity;

final class UiThreadRunner implements Runnable {
   final BasicSdk sdk;

   UiThreadRunner(BasicSdk sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      ((Activity)this.sdk.context).runOnUiThread(new WebViewResetTask(this));
   }
}
