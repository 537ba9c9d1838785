/*
 * Handles live state events for LiveSdk: init success or failure, and class start or stop; initSdk
 * hands this object to liveManager. Each handler updates LiveSdk's livingFlag, the global
 * MtConfig.isLiving and the recorded status. It then chooses which wait or over view is visible
 * and tells the app's LiveInListener, if one is set.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.log.ZalreRexLogger;

final class LiveOperatorsDispatcherImpl implements LiveOperatorsDispatcher {
    private LiveSdk sdk;

    LiveOperatorsDispatcherImpl(LiveSdk liveSdk) {
        this.sdk = liveSdk;
    }

    @Override
    public void liveStart() {
        ZalreRexLogger.i("开始直播");
        sdk.livingFlag = true;

        MtConfig.isLiving = true;

        //展示视频视图
        sdk.liveWidgetManager.hidePrimary();
        // Hiding both views reveals the video and whiteboard beneath.
        sdk.liveWidgetManager.hideSecondary();

        sdk.liveManager.setInitLiveStatus("start");

        if (sdk.liveListener != null) {
            ZalreRexLogger.d("LiveInListener.onLiveStart()");
            sdk.liveListener.onLiveStart();
        }
    }

    /**
     * 继承自{@link LiveOperatorsDispatcher}
     */
    @Override
    public void liveStop() {
        ZalreRexLogger.i("停止直播");

        //停止播放视频
        sdk.stopLive();

        //清除白板缓存数据
        sdk.whiteboardPresenter.clear();

        // livingFlag is cleared only after stopLive, because stopLive returns early when the flag
        // is already false. Reversing the order would leave the video playing.
        sdk.livingFlag = false;

        MtConfig.isLiving = false;

        //释放视频地址
        MediaUrlConfig.getInstance().reset();

        //重置时间
        sdk.liveManager.resetDurationTime();

        sdk.liveManager.setInitLiveStatus("stop");

        if (sdk.liveListener != null) {
            ZalreRexLogger.d("LiveInListener.onLiveStop()");
            sdk.liveListener.onLiveStop();
        }

        //展示结束课程视图
        sdk.liveWidgetManager.showSecondary();

        QualityStatistical.getInstance().stopSendStatistical();
    }

    @Override
    public void onInitFail(String errorMessage) {
        // Shows the base over view in place of the wait view that loadData put up.
        sdk.widgetManager.showSecondary();

        if (sdk.liveListener != null) {
            ZalreRexLogger.d("LiveInListener.onInitFail()");
            sdk.liveListener.onInitFail(errorMessage);
        }
    }

    @Override
    public void onInitSuccess() {
        // Hides the base wait view from loadData. The status then selects the live wait view, the
        // live over view, or neither when it is start.
        sdk.widgetManager.hidePrimary();
        ZalreRexLogger.i("直播初始化成功");

        if ("wait".equals(sdk.liveManager.getInitLiveStatus())) {
            ZalreRexLogger.i("直播未开始");
            sdk.liveWidgetManager.showPrimary();

        } else if ("stop".equals(sdk.liveManager.getInitLiveStatus())) {
            ZalreRexLogger.i("直播已结束");
            //展示结束课程视图
            sdk.liveWidgetManager.showSecondary();
        }
        if ("start".equals(sdk.liveManager.getInitLiveStatus())) {
            // A start status at init also marks the class as living here and syncs the question
            // list.
            sdk.livingFlag = true;
            MtConfig.isLiving = true;
            //同步问题数据
            sdk.liveManager.getQuestionList();
        }

        if (sdk.liveListener != null) {
            ZalreRexLogger.d("LiveInListener.onLaunch()");
            sdk.liveListener.onLaunch();
        }
    }
}
