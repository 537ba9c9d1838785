/*
 * Reports an access-auth result: the token on success, or a message on failure.
 */
package com.zalrerex.sdk.event;

public interface OnAccessAuthCallback {
    void onSuccess(String token);

    void onFail(String msg);
}
