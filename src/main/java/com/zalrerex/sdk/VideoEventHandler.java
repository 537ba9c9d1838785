/*
 * Bridges MtVideoView playback events to the SDK. Position and play-timer updates reach it only
 * when MtConfig's play type is live, while poll start and stop always pass through.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.widget.MtVideoView;

final class VideoEventHandler implements MtVideoView.IMtVideoEvent {

    private BasicSdk sdk;

    VideoEventHandler(BasicSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void positionUpdate(int time) {
        // Any other play type drops the update, so video time does not drive the PPT position.
        if (MtConfig.getInstance().playType == MtConfig.TYPE_LIVE) {
            sdk.updatePptPosition(time);
        }
    }

    @Override
    public final void refreshPlayTimer() {
        if (MtConfig.getInstance().playType == MtConfig.TYPE_LIVE) {
            sdk.refreshPlayTime();
        }
    }

    @Override
    public final void startPollPlayTime() {
        sdk.startPoll();
    }

    @Override
    public final void stopPollPlayTime() {
        sdk.stopPoll();
    }

}
