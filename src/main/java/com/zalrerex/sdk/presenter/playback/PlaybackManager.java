/*
 * A singleton that drives playback setup and runs the section presenters. init must come first,
 * since it creates the command dispatcher. initPlayback then loads the playback info, possibly
 * from a finished offline download served through a local proxy, and stores its identifiers in
 * MtConfig. It then calls getPlaybackCommands, which fills the camera, chat, chapter, question and
 * whiteboard presenters and marks the manager initialized. After that, setCurrentTime forwards the
 * playback position to the time-driven presenters. release clears the presenters and shared data,
 * turns off the proxy and drops the singleton.
 */
package com.zalrerex.sdk.presenter.playback;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.PlaybackOperatorsDispatcher;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.ResourceErrorReporter;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.PlaybackInitModel;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.PlaybackDownloader;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.sdk.presenter.WhiteboardCmdParser;
import com.zalrerex.sdk.presenter.WhiteboardDispatcher;
import com.zalrerex.sdk.presenter.live.LiveManager;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;

import java.io.File;

/**
 * 点播
 */
public class PlaybackManager {
    private static PlaybackManager instance;
    /**
     * Set only after the command data has been distributed, and reset on init failure and on
     * release. setCurrentTime does nothing while it is false.
     */
    boolean initialized = false;
    private final PlaybackInitModel initModel = new PlaybackInitModel();
    final PlaybackVideoSectionPresenterImpl videoPresenter = new PlaybackVideoSectionPresenterImpl();
    final PlaybackCameraSectionPresenterImpl cameraPresenter = new PlaybackCameraSectionPresenterImpl();
    final PlaybackChatPresenterImpl chatPresenter = new PlaybackChatPresenterImpl();
    final PlaybackQuestionPresenterImpl questionPresenter = new PlaybackQuestionPresenterImpl();
    final PlaybackChapterPresenterImpl chapterPresenter = new PlaybackChapterPresenterImpl();
    final PlaybackWhiteboardCmdPresenterImpl whiteboardPresenter = new PlaybackWhiteboardCmdPresenterImpl();
    /**
     * Created in init and passed to the whiteboard presenter when the command data arrives, so
     * init must run before that success callback.
     */
    PlaybackCmdDispatcher cmdDispatcher;
    PlaybackOperatorsDispatcher operatorsDispatcher;

    private PlaybackManager() {
    }

    /**
     * Lazy creation with a check inside a block synchronized on LiveManager.class.
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (LiveManager.class) {
                if (instance == null)
                    instance = new PlaybackManager();
            }
        }
        return instance;
    }

    /**
     * Clears the HTTP proxy and the proxy flag. initPlayback checks that flag before trying the
     * offline route again.
     */
    public void cancelProxy() {
        ApiService.clearProxy();
        MtConfig.isProxy = false;
    }

    /**
     * 获取点播讲义数据
     *
     * @param commandsUrl 点播讲义地址
     */
    public void getPlaybackCommands(final String commandsUrl) {
        ZalreRexLogger.i("获取点播指令：" + commandsUrl);
        //打开了代理，并且获取讲义的地址是https的时候，要把好地址转换成http
        String url = commandsUrl;
        if (ApiService.isProxyEnabled() && url.contains("https://")) {
            url = url.replace("https://", "http://");
        }
        final String requestUrl = url;
        initModel.getPlaybackCommands(requestUrl, new PlaybackInitModel.OnGetPlaybackCommandsListener() {

            @Override
            public void error(int code, String msg) {
                // The resource type reported is "4" when playType is 1 and "5" otherwise.
                ResourceErrorReporter.reportResourceError(requestUrl, msg, MtConfig.cid, MtConfig.playType==1 ? "4" : "5",
                        MtConfig.pid, MtConfig.rid, MtConfig.xid, MtConfig.hostGroup);
                ZalreRexLogger.i(String.format("获取点播指令失败,code:%d,msg:%s", code, msg));
                if (operatorsDispatcher != null) {
                    operatorsDispatcher.onInitFail(msg);
                }
            }

            @Override
            public void success(PlaybackCommandBean bean) {
                ZalreRexLogger.i("获取点播指令成功");
                String url = requestUrl.substring(0, requestUrl.lastIndexOf("/"));
                MtConfig.playbackVParame = requestUrl.substring(requestUrl.indexOf("?") + 1, requestUrl.length());

                //打开了代理，并且获取讲义的地址是https的时候，要把好地址转换成http
                if (ApiService.isProxyEnabled() && url.contains("https://")) {
                    url = url.replace("https://", "http://");
                }

                StringBuilder qaUrl = new StringBuilder(url).append(File.separator).append("qa");
                StringBuilder drawUrl = new StringBuilder(url).append(File.separator).append("draw");
                // All presenters receive their data before initialized becomes true, so time
                // updates never reach a presenter that has no data.
                cameraPresenter.setData(bean.cameras);
                chatPresenter.setData(bean.msg);
                chapterPresenter.setData(bean.pages);
                questionPresenter.setData(bean.qa, qaUrl.toString());
                whiteboardPresenter.setData(bean.pages, drawUrl.toString(), cmdDispatcher);
                initialized = true;
                ZalreRexLogger.i("初始化成功");
                if (operatorsDispatcher != null) {
                    operatorsDispatcher.onInitSuccess();
                }
            }
        });
    }

    /**
     * Builds a new parser and dispatcher on every call, so calling init again replaces the
     * previous dispatcher.
     */
    public void init(WhiteboardDispatcher dispatcher, PlaybackOperatorsDispatcher operatorsDispatcher) {
        this.operatorsDispatcher = operatorsDispatcher;
        WhiteboardCmdParser parser = new WhiteboardCmdParser(dispatcher);
        cmdDispatcher = new PlaybackCmdDispatcher(parser);
    }

    /**
     * The offline route is taken only when no proxy is active, offline play is enabled, the
     * download for the configured id is complete and its cached playback file exists. In that case
     * the local proxy is set and the download's token replaces liveUrl.
     */
    public void initPlayback(final Context context, String liveUrl) {
        if(!MtConfig.isProxy) {
            Context applicationContext = context.getApplicationContext();
            //优先播本地
            String tokenUrl = null;
            if(MtConfig.isPlayOffline){
                DownloadInfoMode mode = PlaybackDownloader.getInstance().getDownLoadInfo(OfflineConfig.offlinePlaybackId);
                if (mode != null && mode.state == DownLoadManager.STATUS_COMPLETED) {
                    // The local file is looked up by the same playback URL that the online request
                    // would use, built with the download's token.
                    File localFile = OfflineFileUtils.getLocalFile(applicationContext, ApiService.baseUrl + "/live/playback.php?callback=vodCallback&access_token=" + mode.token);
                    if (localFile != null && localFile.exists()) {
                        ZalreRexLogger.i("设置代理");
                        ApiService.setProxy(OfflineConfig.localHost, OfflineConfig.localPort);
                        MtConfig.isProxy = true;
                        MtConfig.token = mode.token;
                        tokenUrl = mode.token;
                    }
                }
            }
            if(!TextUtils.isEmpty(tokenUrl)){
                liveUrl = tokenUrl;
            }
        }
        ZalreRexLogger.i("开始加载点播数据");
        initModel.initPlayback(liveUrl, new PlaybackInitModel.OnInitPlaybackListener() {
            @Override
            public void error(int code, String msg) {
                ZalreRexLogger.i("加载数据失败：" + msg);
                initialized = false;
                ZalreRexLogger.i("初始化失败：" + msg);
                if (operatorsDispatcher != null) {
                    operatorsDispatcher.onInitFail(msg);
                }
            }

            @Override
            public void success(PlaybackInfoBean data) {
                ZalreRexLogger.i("加载点播数据成功");
                // The host group is written to both the whiteboard and SDK configs and is also
                // applied to ApiService before the commands request.
                WhiteboardConfig.hostGroup = MtConfig.hostGroup = data.data.hostGroup;

                MtConfig.cid = data.data.id;
                MtConfig.rid = data.data.rid;
                MtConfig.pid = data.data.pid;

                MtConfig.xid = data.data.user.getXid();
                MtConfig.uid = data.data.user.getUid();

                MtConfig.avatarHost = data.data.avatarHost;
                MtConfig.defaultAvatar = data.data.defaultAvatar;
                // A data type of -1 means it is unset, and the outer response type is used
                // instead.
                MtConfig.ctype = data.data.type != -1 ? data.data.type : data.type;

                ApiService.setHostGroup(data.data.hostGroup);
                // Initialization continues with the command data. initialized is set only in that
                // request's success.
                getPlaybackCommands(data.data.commandsV3);

                if (videoPresenter != null) {
                    videoPresenter.setData(context.getApplicationContext(), data);
                }
            }
        });
    }

    /**
     * Nulling instance makes the next getInstance build a fresh manager with new presenters. The
     * camera and command dispatcher are not released here.
     */
    public void release() {
        this.initialized = false;
        questionPresenter.release();
        chapterPresenter.release();
        whiteboardPresenter.release();
        chatPresenter.release();
        videoPresenter.release();

        PlaybackDataManage.getInstance().releaseAll();
        cancelProxy();

        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Each call can start at most one chat segment request and also updates the question and
     * whiteboard presenters for the same time.
     */
    public void setCurrentTime(int newTime) {
        if (!initialized) {
            return;
        }
        chatPresenter.updateChatDataByTime(newTime);
        questionPresenter.updateQuestionByTime(newTime);
        whiteboardPresenter.updateWhiteboardDrawByTime(newTime);
    }

    public void setFilterQuestionFlag(boolean flag) {
        questionPresenter.setFilter(flag);
    }
}
