/*
 * Fires once, 500 ms after its last start, applying the presenter's pending seek. It then clears
 * seekTimer so the next playbackSeekTo creates a new timer; the constructor's duration arguments
 * are ignored.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;

final class SeekCountDownTimer extends CountDownTimer {
    private PlaybackPresenterImpl presenter;

    SeekCountDownTimer(PlaybackPresenterImpl presenter, long millisInFuture, long countDownInterval) {
        super(500, 500);
        this.presenter = presenter;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        presenter.applyPendingSeek();
        presenter.seekTimer = null;
    }
}
