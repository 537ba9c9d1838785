/*
 * UI-thread task that hands the SDK's stored netWorkEntity to the choices listener's
 * onGetChoicesSuccess.
 */
package com.zalrerex.sdk;

final class ChoicesSuccessTask implements Runnable {
   private NetItemsCallback owner;

   ChoicesSuccessTask(NetItemsCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.sdk.networkChoicesListener.onGetChoicesSuccess(this.owner.sdk.netWorkEntity);
   }
}
