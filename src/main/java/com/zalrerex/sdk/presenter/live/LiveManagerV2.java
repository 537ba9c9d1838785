/*
 * Runs a room as a simulated live broadcast from recorded playback data, choosing among three
 * states from the offsets in vodLiveBean. Before the start, a countdown waits and then calls
 * initLive; once the broadcast has stopped, only the status is reported. In the running state, the
 * live video presenter is swapped for a playback presenter and the playback info is loaded. The
 * commands are then fetched and fed to the camera and whiteboard presenters. Finally playback
 * starts at seekTime, and init success and live start are reported to operatorsDispatcher.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.os.CountDownTimer;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.PlaybackInitModel;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackCameraSectionPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackCmdDispatcher;
import com.zalrerex.sdk.presenter.playback.PlaybackVideoSectionPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackVideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackWhiteboardCmdPresenterImpl;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;

import java.io.File;

public class LiveManagerV2 extends LiveManager {
    /**
     * Created anew on each playback pass of fakeLive and used again by getPlaybackCommands, so
     * that method must run after fakeLive has built it.
     */
    private PlaybackInitModel playbackInitModel;
    PlaybackVideoSectionPresenterImpl videoSectionPresenter;
    PlaybackCameraSectionPresenterImpl cameraSectionPresenter;
    PlaybackWhiteboardCmdPresenterImpl whiteboardCmdPresenter;
    PlaybackCmdDispatcher playbackCmdDispatcher;
    /**
     * Holds the playback presenter once fakeLive has swapped it in; until then it is null.
     */
    VideoViewPresenterImpl playbackVideoViewPresenter;
    private CountDownTimer countDownTimer;
    private VideoViewPresenterImplCallBack videoViewPresenterCallBack;

    /**
     * Keeps the whiteboard in step with the video clock; integer division turns a reported time of
     * 65432 into 65.
     */
    private PlaybackVideoViewPresenterImpl.OnUpdatePlayTimeListener onUpdatePlayTimeListener = new PlaybackVideoViewPresenterImpl.OnUpdatePlayTimeListener() {
        @Override
        public void onUpdatePlayTime(int time) {
            if (whiteboardCmdPresenter != null) {
                whiteboardCmdPresenter.updateWhiteboardDrawByTime(time / 1000);
            }
        }
    };


    public LiveManagerV2(Context context) {
        super(context);
    }

    /*
      初始化伪直播数据
     */
    @Override
    public void fakeLive() {
        ZalreRexLogger.i("初始化伪直播");
        ZalreRexLogger.i("seekTime:" + vodLiveBean.seekTime + "timeToStart:" + vodLiveBean.timeToStart + "timeToStop:" + vodLiveBean.timeToStop);
        // A positive timeToStart means the broadcast has not begun, so only a wait state is
        // reported here.
        if (vodLiveBean.timeToStart > 0) {//时间在开始前
            int timeToStart = vodLiveBean.timeToStart;
            // The timer is built only on the first call, so later calls restart the same timer
            // with the duration captured then.
            if (countDownTimer == null) {
                // timeToStart is in seconds and is scaled to milliseconds, so 30 gives a 30000 ms
                // countdown that ticks every second.
                countDownTimer = new CountDownTimer(timeToStart * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        ZalreRexLogger.i("倒计时：onFinish");
                        // When the countdown ends, the room initialises again through the
                        // inherited initLive.
                        initLive(roomId);
                    }
                };
            }
            countDownTimer.start();
            if (initInfo.getRoomInfo() != null) {
                initInfo.getRoomInfo().setAction("wait");
            }
            initLiveStatus = "wait";
            if (operatorsDispatcher != null) {
                operatorsDispatcher.onInitSuccess();
            }
            return;
        } else if (vodLiveBean.timeToStop == 0) {//直播结束
            initLiveStatus = "stop";
            if (operatorsDispatcher != null) {
                operatorsDispatcher.onInitSuccess();
            }
            return;
        }
        // The presenter is replaced only when none exists yet or it is still the live one, so
        // repeated calls reuse an existing playback presenter.
        if (playbackVideoViewPresenter == null || playbackVideoViewPresenter instanceof LiveVideoViewPresenterImpl) {
            playbackVideoViewPresenter = new PlaybackVideoViewPresenterImpl(context);
            // The containers and listeners of the current presenter are carried over first, so the
            // UI and its callbacks keep working after the old presenter is released below.
            playbackVideoViewPresenter.setVideoContainer(videoViewPresenter.getVideoViewContainer());
            playbackVideoViewPresenter.setDesktopVideoContainer(videoViewPresenter.getDesktopVideoContainer());
            playbackVideoViewPresenter.setOnVideoChangeListener(videoViewPresenter.getOnVideoChangeListener());
            playbackVideoViewPresenter.setVideoPlaybackStatusListener(videoViewPresenter.getVideoPlaybackStatusListener());
            ((PlaybackVideoViewPresenterImpl) playbackVideoViewPresenter).setOnUpdatePlayTimeListener(onUpdatePlayTimeListener);
            videoViewPresenter.release();
            if (videoViewPresenterCallBack != null) {
                // Lets the host replace its own reference, since the presenter it held has just
                // been released.
                videoViewPresenterCallBack.resetVideoViewPresenter(playbackVideoViewPresenter);
            }
        }

        // Fresh section presenters and a dispatcher over the inherited whiteboardCmdParser are
        // built on each pass, replacing any earlier ones.
        playbackInitModel = new PlaybackInitModel();
        videoSectionPresenter = new PlaybackVideoSectionPresenterImpl();
        cameraSectionPresenter = new PlaybackCameraSectionPresenterImpl();
        whiteboardCmdPresenter = new PlaybackWhiteboardCmdPresenterImpl();
        playbackCmdDispatcher = new PlaybackCmdDispatcher(whiteboardCmdParser);
        playbackInitModel.initPlayback(roomId, vodLiveBean.isVodLive, new PlaybackInitModel.OnInitPlaybackListener() {
            @Override
            public void error(int code, String msg) {
                ZalreRexLogger.i("加载数据失败：" + msg);
                //dispatch error msg
                if (operatorsDispatcher != null) {
                    operatorsDispatcher.onInitFail(msg);
                }
            }

            @Override
            public void success(PlaybackInfoBean initInfo) {
                ZalreRexLogger.i("加载伪直播数据成功");

                // These process-wide MtConfig values are read elsewhere, for example
                // MemberPresenterImpl compares MtConfig.xid to decide whether a kick targets this
                // user.
                WhiteboardConfig.hostGroup = MtConfig.hostGroup = initInfo.data.hostGroup;
                MtConfig.cid = initInfo.data.id;
                MtConfig.rid = initInfo.data.rid;
                MtConfig.pid = initInfo.data.pid;
                MtConfig.xid = initInfo.data.user.getXid();
                MtConfig.uid = initInfo.data.user.getUid();
                MtConfig.avatarHost = initInfo.data.avatarHost;
                MtConfig.defaultAvatar = initInfo.data.defaultAvatar;
                // A data.type of -1 falls back to the top-level type.
                MtConfig.ctype = initInfo.data.type != -1 ? initInfo.data.type : initInfo.type;

                // Command loading starts here, and its own callback starts playback, so video only
                // plays after both requests succeed.
                getPlaybackCommands(initInfo.data.commandsV3);
                videoSectionPresenter.setData(context.getApplicationContext(), initInfo);
            }

        });
    }

    /*
       获取伪直播指令
     */
    public void getPlaybackCommands(String url) {
        ZalreRexLogger.i("获取伪直播指令：" + url);
        playbackInitModel.getPlaybackCommands(url, new PlaybackInitModel.OnGetPlaybackCommandsListener() {
            @Override
            public void error(int code, String msg) {
                ZalreRexLogger.i(String.format("获取点播指令失败,code:%d,msg:%s", code, msg));
                if (operatorsDispatcher == null) return;
                operatorsDispatcher.liveStop();
            }

            @Override
            public void success(PlaybackCommandBean playbackCommandBean) {
                ZalreRexLogger.i("获取伪直播指令成功");
                String newUrl = url.substring(0, url.lastIndexOf("/"));
                MtConfig.playbackVParame = url.substring(url.indexOf("?") + 1, url.length());
                newUrl = ApiService.isHttpOnly() ? newUrl.replace("https://", "http://") : newUrl;
                StringBuilder stringBuilder = new StringBuilder(newUrl);
                stringBuilder.append(File.separator).append("draw");
                cameraSectionPresenter.setData(playbackCommandBean.cameras);
                whiteboardCmdPresenter.setData(playbackCommandBean.pages, stringBuilder.toString(), playbackCmdDispatcher);
                //初始化视频信息
                if (playbackVideoViewPresenter != null) {
                    playbackVideoViewPresenter.play();
                    // seekTime is in seconds, so 90 seeks to 90000 ms of the playback.
                    playbackVideoViewPresenter.seekTo(vodLiveBean.seekTime * 1000);
                }

                if (operatorsDispatcher != null) {
                    operatorsDispatcher.onInitSuccess();
                    // Only an exact timeToStart of 0 marks the start. A negative value still
                    // reports init success but leaves the status unchanged.
                    if (vodLiveBean != null && vodLiveBean.timeToStart == 0) {
                        initLiveStatus = "start";
                        // This is the inherited initInfo field, not the playback info from
                        // fakeLive.
                        if (initInfo.getRoomInfo() != null) {
                            initInfo.getRoomInfo().setAction("start");
                        }
                        operatorsDispatcher.liveStart();
                    }
                }
            }

        });
    }

    @Override
    public void release() {
        super.release();
        // Cancelling stops onFinish from calling initLive on a manager that has already been
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (playbackInitModel != null) {
            playbackInitModel = null;
        }
        if (videoSectionPresenter != null) {
            videoSectionPresenter.release();
        }
        if (cameraSectionPresenter != null) {
            cameraSectionPresenter = null;
        }
        if (whiteboardCmdPresenter != null) {
            whiteboardCmdPresenter.release();
        }

        if (playbackCmdDispatcher != null) {
            playbackCmdDispatcher = null;
        }
        if (whiteboardCmdParser != null) {
            whiteboardCmdParser.release();
        }
        if (playbackVideoViewPresenter != null)
            playbackVideoViewPresenter.release();
    }

    public void setVideoViewPresenterImplCallBack(VideoViewPresenterImplCallBack videoViewPresenterCallBack) {
        this.videoViewPresenterCallBack = videoViewPresenterCallBack;
    }

    /**
     * Implemented by the host so it can take over the playback presenter that fakeLive creates in
     * place of the live one.
     */
    public interface VideoViewPresenterImplCallBack {
        void resetVideoViewPresenter(VideoViewPresenterImpl videoViewPresenter);
    }
}
