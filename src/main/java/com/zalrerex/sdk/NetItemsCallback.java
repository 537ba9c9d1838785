/*
 * Handles the network-choices HTTP result for a LiveInSdk: a successful entity is stored on the
 * SDK, each operator item gets an icon id, and the outcome is posted to the UI thread for the
 * choices listener.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.http.HttpCallbacks;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.system.CDNItem;
import com.zalrerex.utils.HandlerUtil;
import com.zalrerex.utils.MResource;

import java.util.Iterator;

final class NetItemsCallback implements HttpCallbacks.NetWorkCallback {
   final LiveInSdk sdk;

   NetItemsCallback(LiveInSdk sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void onError() {
      if(this.sdk.networkChoicesListener != null) {
         HandlerUtil.runOnUiThread(new ChoicesRequestErrorTask(this));
      }

   }

   @Override
   public final void onSuccess(NetWorkEntity entity) {
      // A null entity is reported as an error only when a listener is set; with no listener it is
      // ignored and netWorkEntity keeps its old value.
      if(this.sdk.networkChoicesListener != null && entity == null) {
         HandlerUtil.runOnUiThread(new ChoicesErrorTask(this));
      } else if(entity != null) {
         this.sdk.netWorkEntity = entity;
         Iterator<CDNItem> iterator = entity.getCdnItems().iterator();

         while(iterator.hasNext()) {
            Iterator<NetItem> operators = iterator.next().getOperators().iterator();

            while(operators.hasNext()) {
               NetItem item = operators.next();
               // Icon ids are resolved from each operator's key before the success task is posted,
               // so the listener sees them filled in.
               item.setIconId(MResource.getMipmapId(this.sdk.context, item.getKey()));
            }
         }

         if(this.sdk.networkChoicesListener != null) {
            HandlerUtil.runOnUiThread(new ChoicesSuccessTask(this));
         }
      }

   }
}
