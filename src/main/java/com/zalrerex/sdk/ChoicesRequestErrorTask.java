/*
 * UI-thread task that reports a failed network-choices request to the SDK's choices listener.
 */
package com.zalrerex.sdk;

final class ChoicesRequestErrorTask implements Runnable {
   private NetItemsCallback owner;

   ChoicesRequestErrorTask(NetItemsCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.sdk.networkChoicesListener.onGetChoicesError();
   }
}
