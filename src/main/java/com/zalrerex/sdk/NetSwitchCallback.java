/*
 * Handles the IP-list response for switching to the CDN entry at index: errors go straight to the
 * listener on the calling thread, and successes are checked and posted to the UI thread as a
 * NetSwitchResultTask.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnSwitchLiveNetListener;
import com.zalrerex.sdk.http.HttpCallbacks;
import com.zalrerex.sdk.module.StreamEntity;
import com.zalrerex.sdk.module.system.CDNItem;
import com.zalrerex.utils.HandlerUtil;

import java.util.List;

final class NetSwitchCallback implements HttpCallbacks.IpListCallback {
   final LiveInSdk liveSdk;
   final int index;
   final OnSwitchLiveNetListener listener;

   NetSwitchCallback(LiveInSdk liveSdk, int index, OnSwitchLiveNetListener listener) {
      this.liveSdk = liveSdk;
      this.index = index;
      this.listener = listener;
   }

   @Override
   public final void onError() {
      this.listener.onSwitchError();
   }

   @Override
   public final void onSuccess(List<String> ips) {
      // index must lie within the CDN list stored by NetItemsCallback, or List.get throws.
      CDNItem item = this.liveSdk.netWorkEntity.getCdnItems().get(this.index);
      StreamEntity stream;
      boolean hasItem = item != null && (stream = item.getStream()) != null && stream.hosts != null;
      HandlerUtil.runOnUiThread(new NetSwitchResultTask(this, hasItem, ips));
   }
}
