/*
 * Click handler for the refresh button: reloads the SDK, shows the progress bar, hides the refresh
 * button and shows loading, undoing what WebViewResetTask displays.
 */
package com.zalrerex.sdk;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
   private BasicSdk sdk;

   ReloadClickListener(BasicSdk sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void onClick(View view) {
      this.sdk.reload();
      this.sdk.progressBar.setVisibility(View.VISIBLE);
      this.sdk.refreshButton.setVisibility(View.INVISIBLE);
      BasicSdk.showLoading(this.sdk);
   }
}
