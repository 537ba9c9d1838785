/*
 * Puts the SDK's web area into its refresh state on the UI thread: clears the web view, replaces
 * the progress bar with the refresh button and cancels the poll task.
 */
package com.zalrerex.sdk;

import android.view.View;

final class WebViewResetTask implements Runnable {
   private UiThreadRunner owner;

   WebViewResetTask(UiThreadRunner owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // Skipped entirely once the scheduler is null or shut down; cancel(true) may interrupt a
      // running poll.
      if(this.owner.sdk.scheduler != null && !this.owner.sdk.scheduler.isShutdown()) {
         this.owner.sdk.clearWebView();
         if(this.owner.sdk.progressBar != null) {
            this.owner.sdk.progressBar.setVisibility(View.INVISIBLE);
         }

         if(this.owner.sdk.refreshButton != null) {
            this.owner.sdk.refreshButton.setVisibility(View.VISIBLE);
         }

         if(this.owner.sdk.pollTask != null) {
            this.owner.sdk.pollTask.cancel(true);
         }
      }

   }
}
