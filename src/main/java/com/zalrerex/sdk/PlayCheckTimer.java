/*
 * One-shot 500 ms timer that, on finish, applies the owner's paused state to the player and clears
 * the owner's pause-timer reference.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;

final class PlayCheckTimer extends CountDownTimer {
    private PlaybackSdk owner;

    PlayCheckTimer(PlaybackSdk owner, long millisInFuture, long countDownInterval) {
        super(500, 500);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        synchronized (PlaybackSdk.class) {
            // Skipped only when both pendingPause and paused are true; otherwise paused decides
            // between pausing and resuming.
            if (owner.pendingPause != owner.paused || !owner.pendingPause) {
                if (owner.paused) {
                    owner.pauseVideo();
                } else {
                    owner.resumeVideo();
                    owner.setPausePosition(0);
                }
            }
            owner.setPauseTimer(null);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
