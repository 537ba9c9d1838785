/*
 * Drives playback of a recorded session on one timeline, in milliseconds, that spans several media
 * segments. play and seekTo start a single-thread timer that fires every 500 ms; each firing posts
 * a message to a Handler, and the handler calls onTick on the thread that owns it. onTick advances
 * the shared position, picks the segment covering it and starts, stops or re-syncs the video or
 * desktop view, then sets camera visibility from the camera event list. getQualityKeys fills
 * urlMap, which selectUrl then reads; selectUrl also needs currentVideoInfo, which a tick or seek
 * sets.
 */
package com.zalrerex.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.module.CameraOperateInfo;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.module.VideoInfo;
import com.zalrerex.utils.CheckListItemTime;
import com.zalrerex.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Function:回放视频展示
 */

public final class PlaybackPresenter extends VideoViewPresenterImpl {
    /**
     * A new executor is created on each timer start and shut down on each stop, so at most one
     * timer thread exists at a time.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;
    private final PlaybackHandler handler = new PlaybackHandler(this);
    private PositionListener positionListener;
    /**
     * Timeline position in milliseconds; only play, seekTo, onTick and stop change it.
     */
    private int position = 0;
    /**
     * Total timeline length in milliseconds. It stays 0 until play reads it, and while it is 0 the
     * end checks are skipped.
     */
    private int durationMs;
    /**
     * Kept so that each view started later by applyPositionMedia gets the same speed.
     */
    private float speed = 1.0f;
    /**
     * The last position passed to seekTo. selectUrl reloads at this position instead of the tick
     * position, and it is cleared afterwards.
     */
    private int pendingSeek = 0;

    /**
     * When true, applyPositionMedia restarts the segment's view even if it is already playing one
     * of the segment's URLs.
     */
    private boolean urlSwitched = false;
    /**
     * Segment that covered the last position handled, or null when no segment covers it.
     */
    private VideoInfo currentVideoInfo = null;
    /**
     * Maps the keys made by getQualityKeys to URLs; it is rebuilt on each call to that method.
     */
    private HashMap<String, String> urlMap = new HashMap<String, String>();

    public PlaybackPresenter(Context context) {
        super(context);
    }

    //位置回调监听
    public final void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    //播放位置回调
    public interface PositionListener {
        void onPositionChanged(int position);
    }

    protected final void requestTick() {
        // The message reaches PlaybackHandler, so onTick runs on the handler's thread and not on
        // the timer thread.
        handler.sendEmptyMessage(1);
    }

    protected final void onTick() {
        // Shares the presenter lock with seekTo and applyPositionMedia, so a tick and a seek never
        // interleave.
        synchronized (this) {
            // Null once stopPositionTimer has run, so a tick message queued before a stop does
            // nothing.
            if (scheduledTask != null) {
                if (isReady(videoView)) {
                    position = videoView.getCurrentPosition();
                } else if (isReady(desktopView)) {
                    position = desktopView.getCurrentPosition();
                } else {
                    // When neither view is ready, the position moves on by the timer period, so
                    // gaps between segments still advance in real time.
                    position += 500;
                }

                // For example, with durationMs 90000 a tick at position 90000 stops playback and
                // reports status 3 instead of handling media.
                if (durationMs > 0 && position >= durationMs) {//结束
                    stop();
                    if (statusListener != null) {
                        statusListener.onVideoStatusChange(3, "");
                    }
                    return;
                }

                applyPositionMedia(position); //处理媒体内容
                if (isReady(videoView)) {
                    // Camera state is applied only while the camera video view is ready.
                    applyCameraState(position);//处理摄像头
                }

                if (positionListener != null) {
                    positionListener.onPositionChanged(position);
                }
            }
        }
    }

    private synchronized void applyPositionMedia(int position) {
        List<VideoInfo> infoList = PlaybackInfo.getInstance().getVideoInfoList();
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        int size = infoList.size();
        VideoInfo info = null;
        int type = -1;
        // Picks the first segment with start <= position < end. For example, with segments
        // [0,60000) and [60000,120000), position 75000 selects the second one; if none matches,
        // the last pass sets info to null.
        for (int i = 0; i < size; i++) {
            info = infoList.get(i);
            int start = info.getStartTime();
            int end = info.getEndTime();
            if (start <= position && position < end) {
                break;
            }
            if (i == size - 1) {
                info = null;
            }
        }
        currentVideoInfo = info; //保存当前正播放的视频的回放信息
        try {
            if (info != null && info.getUrlList() != null && info.getUrlList().size() > 0) {
                String url = info.getUrl();
                int count = info.getUrlList().size();
                // The stored index is used only if it is inside the list; otherwise the segment's
                // single URL is used.
                int playIndex = info.getCurrentIndex();
                if (playIndex < count) {
                    url = info.getUrlList().get(playIndex);
                }
                // Skips empty entries forward and stores the first non-empty index, so later ticks
                // begin from it.
                while (TextUtils.isEmpty(url)) {
                    playIndex++;
                    if (playIndex >= count) {
                        break;
                    }
                    url = info.getUrlList().get(playIndex);
                    info.setCurrentIndex(playIndex);
                }
                if (TextUtils.isEmpty(url)) {
                    // A view counts as active if it is ready or still attached to its container,
                    // and both views are stopped when the segment has no usable URL.
                    if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0) {
                        stopShareDesktop();
                    }
                    if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0) {
                        stopVideo();
                    }
                    return;
                }
                // Only the types "video" and "desktop" are played; any other type reaches the
                // default case and leaves the views untouched.
                type = info.getType().equals("video") ? 0 : info.getType().equals("desktop") ? 1 : -1;
                switch (type) {
                    case 0:
                        if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0) {
                            stopShareDesktop();
                        }
                        // The view is already showing this segment (its path is in the segment's
                        // URL list, its state is not 0 or 4, and no switch is forced), so it is
                        // only re-synced instead of restarted.
                        if (videoView != null && info.getUrlList().contains(videoView.getVideoPath()) && videoView.getCurrentState() != 0 && videoView.getCurrentState() != 4 && !urlSwitched) { //判断当前正在播放的url是否与每次循环的info中的url相同
                            // For example, for a segment starting at 60000 at position 75000, a
                            // view reporting 72500 drifts by 2500, which is more than 2000, so the
                            // view's offset is set to 60000 and it seeks to 75000.
                            if (Math.abs(position - videoView.getCurrentPosition()) > 2000 && videoView.getCurrentState() != 0 && videoView.getCurrentState() != 4) {
                                //偏差位置大于2s，重新设置开始时间并seek。如果播放完成或者播放还原时不进行偏差判断
                                videoView.setStartOffset(info.getStartTime());
                                videoView.seekToByOffset(position);
                            }
                            break;
                        }

                        //视频正在播放，但url与正在播放url不同
                        startVideo(url, info.getStartTime());
                        urlSwitched = false;
                        if (videoView != null) {
                            // A seek is made only when more than 2 s into the segment; a fresh
                            // start nearer the segment start plays from the beginning.
                            if (position - info.getStartTime() > 2000) {
                                videoView.seekToByOffset(position);
                            }
                            videoView.setSpeed(speed);
                        }
                        break;
                    // Mirrors the video case for the desktop view, stopping the camera video view
                    // first.
                    case 1:
                        if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0) {
                            stopVideo();
                        }
                        if (desktopView != null && info.getUrlList().contains(desktopView.getVideoPath()) && desktopView.getCurrentState() != 0 && desktopView.getCurrentState() != 4 && !urlSwitched) {
                            if (Math.abs(position - desktopView.getCurrentPosition()) > 2000 && desktopView.getCurrentState() != 0 && desktopView.getCurrentState() != 4) {
                                desktopView.setStartOffset(info.getStartTime());
                                desktopView.seekToByOffset(position);
                            }
                            break;
                        }

                        startShareDesktop(url, info.getStartTime());
                        urlSwitched = false;
                        if (position - info.getStartTime() > 2000) {
                            desktopView.seekToByOffset(position);
                        }
                        desktopView.setSpeed(speed);
                        break;
                    default:
                        break;
                }
            } else {//视频url为空时，当前没有呈现视频，停止之前的视频
                if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0) {
                    stopShareDesktop();
                }
                if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0) {
                    stopVideo();
                }
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                LogUtil.e(LogUtil.TAG, e.getMessage());
            }
        }
    }

    /**
     * Walks the camera events in order up to the position. A "101" event shows the camera and a
     * "102" event hides it, so the last one at or before the position decides.
     */
    private boolean applyCameraState(int position) {
        // Traced with events 101@1000, 102@5000, 101@9000: at 6000 the 101 sets true, the 102 sets
        // false, and the 101 at 9000 is later than 6000, so it sets false and stops (hidden); at
        // 10000 all three apply and the view is shown.
        boolean needShow = false;
        List<CameraOperateInfo> infoList = PlaybackInfo.getInstance().getCameraOperateInfoList();
        if (null != infoList && infoList.size() > 0) {
            int size = infoList.size();
            for (int i = 0; i < size; i++) {
                CameraOperateInfo info = infoList.get(i);
                if (info.getType().equals("101")) {
                    if (info.getTime() > position) {
                        needShow = false;
                        break;
                    }
                    needShow = true;
                } else if (info.getType().equals("102")) {
                    if (info.getTime() > position) {
                        break;
                    }
                    needShow = false;
                }
            }
            if (isReady(videoView)) {
                if (needShow) {
                    showVideoView();
                } else {
                    hideVideoView();
                }
            }
        } else {
            // With no camera events the camera view is kept hidden.
            if (isReady(videoView)) {
                hideVideoView();
            }
        }
        return needShow;
    }

    /**
     * 切换播放速度
     */
    public final void setPlaybackSpeed(float speed) {
        // The speed is stored even if no view exists yet, so views started later pick it up.
        this.speed = speed;
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
        if (desktopView != null) {
            desktopView.setSpeed(speed);
        }
    }


    //获取当前播放速度
    public final float getPlaybackSpeed() {
        return speed;
    }


    //启动轮询计时
    private void startPositionTimer() {
        stopPositionTimer();
        // Marks video as playing on the CheckListItemTime singleton for as long as the timer runs.
        CheckListItemTime.InstanceHolder.getInstance().setVideoPlaying(true);
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first tick fires at once, then every 500 ms; the 500 matches the step used in onTick
        // when no view is ready.
        scheduledTask = executor.scheduleAtFixedRate(new PositionTask(this), 0, 500, TimeUnit.MILLISECONDS);
    }

    //停止轮询定时
    private void stopPositionTimer() {
        if (scheduledTask != null) {
            // cancel(true) interrupts a run in progress, and removing message 1 afterwards drops
            // ticks already queued, so no tick follows a stop.
            scheduledTask.cancel(true);
        }
        scheduledTask = null;

        CheckListItemTime.InstanceHolder.getInstance().setVideoPlaying(false);

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        handler.removeMessages(1);
    }

    final class PositionTask implements Runnable {
        private WeakReference<PlaybackPresenter> presenterWeakReference;

        public PositionTask(PlaybackPresenter presenter) {
            presenterWeakReference = new WeakReference<PlaybackPresenter>(presenter);
        }

        @Override
        public final void run() {
            // The presenter is fetched through a weak reference; once it has been cleared, the run
            // does nothing.
            PlaybackPresenter presenter = presenterWeakReference.get();
            if (presenter != null) {
                presenter.requestTick();
            }
        }
    }

    @Override
    public final void setVideoContainer(ViewGroup videoContainer) {
        int lastPosition = 0;
        // In playType 2 the timeline position is saved before the views leave the old container
        // and restored by seeking afterwards, which also reloads the segment's media.
        if (MtConfig.getInstance().playType == 2) {
            lastPosition = getCurrentPosition();
        }

        removeFromContainer();

        this.videoContainer = videoContainer;
        if (videoView != null) {
            videoView.setContainer(this.videoContainer);
        }

        // A saved position of 0 or 1 is not restored.
        if (MtConfig.getInstance().playType == 2 && lastPosition > 1) {
            seekTo(lastPosition);
        }
    }

    @Override
    public final void play() {
        LogUtil.i(LogUtil.TAG, "开始播放");
        // The cast applies before the multiplication, so the reported length is treated as
        // seconds; for example, 90 becomes 90000 ms.
        durationMs = (int) PlaybackInfo.getInstance().getDurationLong() * 1000;
        if (durationMs <= 0) {
            Log.e("Playback", "duration is 0");
            return;
        }
        // Playing after the end restarts from 0.
        if (position >= durationMs) {
            position = 0;
        }

        // Only views in state 2 are resumed here; any other view is started by the next tick
        // through applyPositionMedia.
        if (videoView != null && videoView.getCurrentState() == 2) {
            videoView.play();
        }

        if (desktopView != null && desktopView.getCurrentState() == 2) {
            desktopView.play();
        }

        // Reports the position before the first tick, so listeners update at once.
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }

        stopPositionTimer();
        startPositionTimer();

        paused = false;
    }

    @Override
    public final int pause() {
        stopPositionTimer();
        if (isReady(videoView)) {
            // If both views are ready, the desktop view's position is the one kept and returned.
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (isReady(desktopView)) {
            pausePosition = desktopView.getCurrentPosition();
            desktopView.pause();
        }

        paused = true;

        return pausePosition;
    }

    @Override
    public final void seekTo(int msec) {
        synchronized (this) {
            // The timer is halted while media is repositioned, then restarted at the end unless
            // paused, so no tick sees a half-applied seek.
            stopPositionTimer();

            // Media is applied at once instead of waiting for the next tick.
            position = msec;
            if (durationMs > 0 && position >= durationMs) {//结束
                stop();
                if (statusListener != null) {
                    statusListener.onVideoStatusChange(3, "");
                }
                return;
            }

            // Stored so that a quality change before the next tick reloads at the sought position.
            pendingSeek = msec;
            applyPositionMedia(position); //处理媒体内容
            if (isReady(videoView)) {
                applyCameraState(position);//处理摄像头
            }
            // Drops any tick queued before the seek, so it cannot overwrite the new position.
            handler.removeMessages(1);

            if (positionListener != null) {
                positionListener.onPositionChanged(position);
            }
            if (!paused) {
                startPositionTimer();
            }
        }
    }

    @Override
    public final int getCurrentPosition() {
        return position;
    }

    @Override
    public final void stop() {
        // Stops the timer before the views, so no tick restarts a view while it is being torn
        // down.
        stopPositionTimer();
        stopVideo();
        stopShareDesktop();

        position = 0;
        // Resets the inherited camera flags along with the position.
        cameraHidden = false;
        cameraShown = false;
    }

    /**
     * currentVideoInfo must already be set by a tick or seek. urlSwitched forces
     * applyPositionMedia to reload even when the path is unchanged; a URL of the list also
     * becomes the current index, which applyPositionMedia plays.
     */
    public final void selectUrl(String quality) {
        String url = urlMap.get(quality);
        // The key must come from the most recent getQualityKeys call, because that call rebuilds
        // urlMap.
        currentVideoInfo.setUrl(url);
        int index = currentVideoInfo.getUrlList().indexOf(url);
        if (index >= 0) {
            currentVideoInfo.setCurrentIndex(index);
        }
        urlSwitched = true;
        if (pendingSeek != 0) {
            applyPositionMedia(pendingSeek);
        } else {
            applyPositionMedia(position);
        }
        pendingSeek = 0;
    }

    public final List<String> getQualityKeys() {
        // Keys are "1000" followed by the list index, for example "10000" and "10001" for a
        // two-URL segment. With no current segment the list and the map are both empty.
        urlMap.clear();
        List<String> qualityList = new ArrayList<String>();
        if (currentVideoInfo != null) {
            List<String> urlList = currentVideoInfo.getUrlList();
            for (int i = 0; i < urlList.size(); i++) {
                urlMap.put("1000" + i, urlList.get(i));
                qualityList.add("1000" + i);
            }
        }
        return qualityList;
    }

    @Override
    public final void checkIfAvailableUrl(int pos) {
        // After the parent's check, this moves to the next URL of the segment when pos is more
        // than 5000 past the segment's duration.
        super.checkIfAvailableUrl(pos);
        if (currentVideoInfo != null && currentVideoInfo.getUrlList() != null && currentVideoInfo.getUrlList().size() > 0) { //列表中有url列表
            //如果当前正在播放的url不是最后一个并且当前播放的position与该视频的循环时长差值大于5秒则自动切换到下一个url
            if (pos - currentVideoInfo.getDuration() > 5000) {
                int currentIndex = currentVideoInfo.getCurrentIndex();
                if (currentIndex < currentVideoInfo.getUrlList().size() - 1) {
                    currentVideoInfo.setCurrentIndex(++currentIndex);
                    selectUrl(currentVideoInfo.getUrlList().get(currentVideoInfo.getCurrentIndex()));
                }
            }
        }
        // Clears any pending seek, so a later quality change reloads at the tick position.
        pendingSeek = 0;
    }

    /**
     * A static class holding only a weak reference to the presenter, so the handler and its queued
     * messages do not keep the presenter reachable. Any message it receives runs one tick.
     */
    static final class PlaybackHandler extends Handler {
        private final WeakReference<PlaybackPresenter> presenterRef;

        public PlaybackHandler(PlaybackPresenter presenter) {
            this.presenterRef = new WeakReference<PlaybackPresenter>(presenter);
        }

        @Override
        public final void handleMessage(Message msg) {
            PlaybackPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onTick();
            }
        }
    }
}
