/*
 * On each network-state change, checks connectivity and, when none is available, reports a
 * connection failure to the SDK, clears MtConfig.isPlayLive and sets isBusy; a restored connection
 * triggers nothing here.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.broadcast.NetStateReceiver;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.player.util.NetMonitor;

final class NetChangeListener implements NetStateReceiver.OnNetStateChange {
   private BasicSdk sdk;

   NetChangeListener(BasicSdk sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void onChange() {
      if(!NetMonitor.isNetworkAvailable(this.sdk.context)) {
         this.sdk.onConnectNetFail();
         MtConfig.getInstance().isPlayLive = false;
         this.sdk.isBusy = true;
      }

   }
}
