/*
 * Adapts access-auth results for HtSdk: a failure message goes to the optional fail callback, and
 * a new token goes to htSdk.delegate's updateAccessToken; either step is skipped when its target
 * is null.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnAccessAuthCallback;
import com.zalrerex.sdk.event.OnAccessAuthFailCallback;

final class AccessAuthCallbackAdapter implements OnAccessAuthCallback {
   private HtSdk htSdk;
   private OnAccessAuthFailCallback failCallback;

   AccessAuthCallbackAdapter(HtSdk htSdk, OnAccessAuthFailCallback failCallback) {
      this.htSdk = htSdk;
      this.failCallback = failCallback;
   }

   @Override
   public final void onFail(String message) {
      if(this.failCallback != null) {
         this.failCallback.onAccessAuthFail(message);
      }

   }

   @Override
   public final void onSuccess(String token) {
      if(this.htSdk.delegate != null) {
         this.htSdk.delegate.updateAccessToken(token);
      }

   }
}
