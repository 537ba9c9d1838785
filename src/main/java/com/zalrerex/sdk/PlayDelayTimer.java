/*
 * One-shot 500 ms timer that, on finish, makes the owning PlaybackSdk seek to its playback
 * position and then clears the owner's seek-timer reference.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;

final class PlayDelayTimer extends CountDownTimer {
    private PlaybackSdk owner;

    PlayDelayTimer(PlaybackSdk owner, long millisInFuture, long countDownInterval) {
        super(500, 500);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.seekToPlaybackPosition();
        owner.setSeekTimer(null);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
