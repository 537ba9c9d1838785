/*
 * UI-thread task that reports a null network-choices result to the SDK's choices listener.
 */
package com.zalrerex.sdk;

final class ChoicesErrorTask implements Runnable {
   private NetItemsCallback owner;

   ChoicesErrorTask(NetItemsCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.sdk.networkChoicesListener.onGetChoicesError();
   }
}
