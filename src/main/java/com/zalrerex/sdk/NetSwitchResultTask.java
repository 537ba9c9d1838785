/*
 * Applies a network switch on the UI thread: reports failure when the CDN entry had no stream
 * hosts, otherwise reports success and points the video presenter at the new address.
 */
package com.zalrerex.sdk;

import java.util.List;

final class NetSwitchResultTask implements Runnable {
   private NetSwitchCallback owner;
   private boolean hasItem;
   private List<String> ips;

   NetSwitchResultTask(NetSwitchCallback owner, boolean hasItem, List<String> ips) {
      this.owner = owner;
      this.hasItem = hasItem;
      this.ips = ips;
   }

   @Override
   public final void run() {
      if(!this.hasItem) {
         this.owner.listener.onSwitchError();
      } else {
         this.owner.listener.onSwitchSuccess();
         this.owner.liveSdk.videoPresenter.setVideoViewAutoSwitch(false);
         // Only the first IP is used; an empty list passes null with the same CDN item.
         if(this.ips.size() > 0) {
            this.owner.liveSdk.videoPresenter.setNgbIp(this.ips.get(0), this.owner.liveSdk.netWorkEntity.getCdnItems().get(this.owner.index));
         } else {
            this.owner.liveSdk.videoPresenter.setNgbIp(null, this.owner.liveSdk.netWorkEntity.getCdnItems().get(this.owner.index));
         }
      }

   }
}
