/*
 * Debounces pause and resume requests on a PlaybackPresenterImpl. After 500 ms it reconciles the
 * last requested state (paused) with the state applied at once (pauseRequested), then clears the
 * presenter's pauseTimer so the next request starts a new burst.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;

final class PauseSyncTimer extends CountDownTimer {
    private PlaybackPresenterImpl presenter;

    PauseSyncTimer(PlaybackPresenterImpl presenter, long millisInFuture, long countDownInterval) {
        // The constructor's duration arguments are ignored; both values are fixed at 500 ms.
        super(500, 500);
        this.presenter = presenter;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        synchronized (PlaybackPresenterImpl.class) {
            //已经触发且仍然有效的暂停操作，不进行二次操作
            if (presenter.pauseRequested != presenter.paused || !presenter.pauseRequested) {
                if (presenter.paused) {
                    presenter.pausePlayer();
                } else {
                    presenter.videoPresenter.play();
                    presenter.pausedPosition = 0;
                }
            }

            presenter.pauseTimer = null;
        }
    }
}
