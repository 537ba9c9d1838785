/*
 * Plays back a recorded session by driving a camera video view and a desktop-share view from one
 * timeline position in milliseconds. A single-thread scheduled executor fires every 500 ms and
 * posts message 1 to a Handler, so each tick runs in onTimerTick on the Handler's thread. Each
 * tick reads the position and stops at the total duration. It then calls syncVideoToTime to pick
 * the VideoInfo segment covering that time and to start, seek or stop the matching view. It also
 * applies camera on/off events and reports the time to the listener. play, pause, seekTo and stop
 * cancel or restart the timer around this loop. The line-switching methods change the segment's
 * URL index and force a reload.
 */
package com.zalrerex.sdk.presenter.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.system.CDNItem;
import com.zalrerex.sdk.module.CameraOperateInfo;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.module.VideoInfo;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.utils.LogUtil;
import com.zalrerex.utils.ScreenWakeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 播放器控制实现类
 */
public class PlaybackVideoViewPresenterImpl extends VideoViewPresenterImpl {
    /**
     * Created lazily by startTimer and reused across restarts; stop shuts it down and nulls it so
     * the next startTimer builds a fresh one.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * 当前视频播放进度,包含摄像头和桌面分享的，以摄像头时间为准,默认0
     */
    private int currentPosition = 0, durationMs;
    /**
     * 播放速度，默认1
     */
    private float playSpeed = 1f;
    /**
     * Non-null only while the timer runs; onTimerTick checks it under the lock so a tick already
     * queued after stop does nothing.
     */
    private ScheduledFuture<?> scheduledTask;
    private VideoInfo currentVideo = null;
    private OnUpdatePlayTimeListener updateListener;
    /**
     * Filled by getVideoSwitchLines with keys "1000"+index and read by switchVideoLine to turn a
     * line name back into a URL.
     */
    private HashMap<String,String> lineUrls = new HashMap<>();
    /**
     * Message 1 on this handler is the tick; stopTimer and seekTo remove it to drop ticks still
     * queued.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * When set, syncVideoToTime restarts the view even if it already plays one of the segment's
     * URLs; it is cleared once a view is started.
     */
    private boolean reloading = false;
    /**
     * Zero means no seek is pending, so reloadCurrentVideo falls back to currentPosition.
     */
    private int pendingSeekTime = 0; // 待处理的 seek 时间
    public PlaybackVideoViewPresenterImpl(Context context) {
        super(context);
    }

    /**
     * 更新当前时间戳的视频地址
     */
    private synchronized void syncVideoToTime(int time) {
        // Segments are matched on the half-open range [start, end); with segments 0–60000 and
        // 60000–120000, time 60000 picks the second.
        List<VideoInfo> videoArr = PlaybackInfo.getInstance().getVideoInfoList();
        if (videoArr == null || videoArr.size() <= 0) {
            return;
        }

        VideoInfo video = null;

        int len = videoArr.size();
        for (int i = 0; i < len; i++) {
            video = videoArr.get(i);
            int startTime = video.getStartTime();
            int endTime = video.getEndTime();
            if (startTime <= time && time < endTime) {
                break;
            }
            // Reaching the last segment without a match leaves no segment, so the gap is treated
            // as "nothing to play".
            if (i == (len - 1)) {
                video = null;
            }
        }

        // Stored even when null, so the line-switch methods see no current segment while the time
        // falls between segments.
        this.currentVideo = video;

        try {
            // No segment or no URLs: stop whichever view is ready or still attached to its
            // container.
            if (video == null ||
                    video.getUrlList() == null || video.getUrlList().size() <= 0) {
                if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0) {
                    //没到视频时间，停止播放
                    stopShareDesktop();
                }

                if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0) {
                    //没到视频时间，停止播放
                    stopVideo();
                }
                return;
            }

            // Start from the segment's remembered URL index and skip forward over empty entries,
            // saving the new index; with ["", "b"] and index 0 it settles on "b" at index 1.
            String videoPath = video.getUrl();
            int size = video.getUrlList().size();
            int index = video.getCurrentIndex();
            if (index < size) {
                videoPath = video.getUrlList().get(index);
            }
            while (TextUtils.isEmpty(videoPath) && ++index < size) {
                videoPath = video.getUrlList().get(index);
                video.setCurrentIndex(index);
            }

            if (TextUtils.isEmpty(videoPath)) {
                if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0){
                    stopShareDesktop();
                }
                if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0){
                    stopVideo();
                }
                return;
            }

            // Camera segments use videoView, so the desktop view is stopped first, and desktop
            // segments do the reverse.
            if (video.getType().equals("video")) {
                if (isReady(desktopView) || desktopContainer != null && desktopView != null && desktopContainer.indexOfChild(desktopView) >= 0){
                    stopShareDesktop();
                }
                // Same URL already loaded, the view not in state 0 or 4, and no reload requested:
                // only correct drift beyond OFFSET_TIME. At time 10000 with the view at 12500 the
                // gap is 2500 > 2000, so it seeks.
                if (videoView != null && video.getUrlList().contains(videoView.getVideoPath()) &&
                        videoView.getCurrentState() != 0 && videoView.getCurrentState() != 4 &&
                        !reloading) {
                    if (Math.abs(time - videoView.getCurrentPosition()) > OFFSET_TIME &&
                            videoView.getCurrentState() != 0 && videoView.getCurrentState() != 4) {
                        videoView.setStartOffset(video.getStartTime());
                        videoView.seekToByOffset(time);
                    }
                    return;
                }
                // Otherwise the view is started fresh with the segment start as its offset.
                startVideo(videoPath, video.getStartTime());
                reloading = false;
                if (videoView == null) return;

                // Seek only when more than 2000 ms into the segment; with start 30000 and time
                // 31500 the gap is 1500, so playback begins at the segment start.
                if (time - video.getStartTime() > OFFSET_TIME) {
                    videoView.seekToByOffset(time);
                }
                // Reapplied because a newly started view does not carry the speed set earlier by
                // setPlaySpeed.
                videoView.setSpeed(playSpeed);
            } else if (video.getType().equals("desktop")) {
                if (isReady(videoView) || videoContainer != null && videoView != null && videoContainer.indexOfChild(videoView) >= 0){
                    stopVideo();
                }
                if (desktopView != null && video.getUrlList().contains(desktopView.getVideoPath()) &&
                        desktopView.getCurrentState() != 0 && desktopView.getCurrentState() != 4 &&
                        !reloading) {

                    if (Math.abs(time - desktopView.getCurrentPosition()) > OFFSET_TIME &&
                            desktopView.getCurrentState() != 0 && desktopView.getCurrentState() != 4) {
                        desktopView.setStartOffset(video.getStartTime());
                        desktopView.seekToByOffset(time);
                    }
                    return;
                }
                startShareDesktop(videoPath, video.getStartTime());
                reloading = false;

                if (time - video.getStartTime() > OFFSET_TIME) {
                    desktopView.seekToByOffset(time);
                }
                desktopView.setSpeed(playSpeed);
            }
        } catch (Exception e) {
            ZalreRexLogger.e(null, e);
        }
    }

    /**
     * Camera events are scanned in list order and the last one at or before msec decides
     * visibility ("101" on, "102" off), so the list must be sorted by time. With 101@0, 102@5000
     * and 101@9000, msec 7000 ends hidden.
     */
    private boolean updateCameraVisibility(int msec) {
        List<CameraOperateInfo> cameraOperateList = PlaybackInfo.getInstance().getCameraOperateInfoList();

        // No events at all means the camera stays hidden.
        if (cameraOperateList == null || cameraOperateList.size() <= 0) {
            if (isReady(videoView)) {
                hideVideoView();
            }
            return false;
        }

        boolean videoViewVisibility = false;
        int len = cameraOperateList.size();
        for (int i = 0; i < len; i++) {
            CameraOperateInfo cameraOperateInfo = cameraOperateList.get(i);
            if (cameraOperateInfo.getType().equals("101")) {
                // An on event later than msec ends the scan hidden.
                if (cameraOperateInfo.getTime() > msec) {
                    videoViewVisibility = false;
                    break;
                }
                videoViewVisibility = true;

            } else if (cameraOperateInfo.getType().equals("102")) {
                if (cameraOperateInfo.getTime() > msec) {
                    break;
                }
                videoViewVisibility = false;
            }
        }
        if (isReady(videoView)) {
            if (videoViewVisibility) {
                showVideoView();
            } else {
                hideVideoView();
            }
        }
        return videoViewVisibility;
    }

    /**
     * Drift tolerance in ms between the timeline and a view's own position before a seek is
     * forced.
     */
    private static final int OFFSET_TIME = 2000;

    /**
     * 开始定时器更新时间
     */
    private void startTimer() {
        //屏幕常亮
        ScreenWakeHelper.getInstance().setKeepScreenOn(true);
        // A zero initial delay means the first tick fires at once; the runnable only posts to the
        // Handler, so tick logic never runs on the executor thread.
        if (scheduledExecutor == null)
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        //间隔500毫秒发送
        scheduledTask =  scheduledExecutor.scheduleAtFixedRate(new ScheduledRunnable(this), 0, 500, TimeUnit.MILLISECONDS);
    }

    private void stopTimer(){
        if (scheduledTask != null){
            // cancel(true) may interrupt a run in progress; removing message 1 also drops a tick
            // already posted but not yet handled.
            scheduledTask.cancel(true);
        }
        scheduledTask = null;
        ScreenWakeHelper.getInstance().setKeepScreenOn(false);
        handler.removeMessages(1);

    }

    /**
     * Receives the timeline position in ms on every tick, on seek and on play.
     */
    public interface OnUpdatePlayTimeListener {
        void onUpdatePlayTime(int time);
    }

    /**
     * Setting reloading makes syncVideoToTime restart the view on the newly chosen URL index even
     * when the old path is still loaded.
     */
    private void reloadCurrentVideo() {
        reloading = true;
        // 使用最新的 seek 时间或当前时间
        int timeToSync = (pendingSeekTime != 0) ? pendingSeekTime : currentPosition;
        syncVideoToTime(timeToSync);
        pendingSeekTime = 0;
    }

    /**
     * Shares the presenter's monitor with syncVideoToTime and seekTo, so a tick cannot interleave
     * with a seek.
     */
    protected final void onTimerTick() {
        // 防止在 stop 后继续执行
        synchronized (this) {
            if (scheduledTask == null) {
                return;  // 定时器已停止，不执行
            }

            // 获取当前播放位置
            if (isReady(videoView)) {
                // The camera view's clock wins when it is ready; with no ready view the position
                // advances by the 500 ms tick period, e.g. 4000 becomes 4500.
                currentPosition = videoView.getCurrentPosition();
            } else if (isReady(desktopView)) {
                currentPosition = desktopView.getCurrentPosition();
            } else {
                currentPosition += 500;
            }

            // 播放到总时长则结束
            if (durationMs > 0 && currentPosition >= durationMs) {
                // Reaching durationMs stops everything, which resets the position to 0, then
                // reports status 3.
                stop();
                if (statusListener != null) {
                    statusListener.onVideoStatusChange(3, "");
                }
                return;
            }
            syncVideoToTime(currentPosition);

            if (isReady(videoView)) {
                updateCameraVisibility(currentPosition);
            }

            if (updateListener != null) {
                updateListener.onUpdatePlayTime(currentPosition);
            }
        }
    }

    /**
     * Called on the executor thread; it only hands the tick to the Handler.
     */
    protected final void scheduleTick(){
        // Handler 发送，在主线程处理
        handler.sendEmptyMessage(1);
    }

    /**
     * Holds the presenter weakly so pending messages do not keep it alive; a collected target
     * makes the tick a no-op.
     */
    static class MyHandler extends Handler{
        private final WeakReference<PlaybackVideoViewPresenterImpl> mTarget;

        public MyHandler(PlaybackVideoViewPresenterImpl target) {
            this.mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackVideoViewPresenterImpl target = mTarget.get();
            if (target != null){
                target.onTimerTick();
            }
        }
    }

    /**
     * Also holds the presenter weakly, so the executor does not keep a released presenter
     * reachable.
     */
    class ScheduledRunnable implements Runnable{
        private WeakReference<PlaybackVideoViewPresenterImpl> mTarget;

        public ScheduledRunnable(PlaybackVideoViewPresenterImpl target) {
            this.mTarget = new WeakReference<>(target);
        }

        @Override
        public void run() {
            PlaybackVideoViewPresenterImpl target = mTarget.get();
            if (target != null){
                target.scheduleTick();
            }
        }
    }

//========================== Presenter Method =======================//
    /**
     * 播放器控制接口
     */
    @Override
    public int pause() {
        ZalreRexLogger.i("暂停播放");
        // Stopping the timer first keeps a tick from moving the position after the views pause.
        stopTimer();

        if (isReady(videoView)) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        if (isReady(desktopView)) {
            // When both views are ready, the desktop position overwrites the camera one because it
            // is read last.
            pausePosition = desktopView.getCurrentPosition();
            desktopView.pause();
        }
        paused = true;
        return pausePosition;
    }

    @Override
    public void play() {
        ZalreRexLogger.i("开始播放");
        // The duration from PlaybackInfo is multiplied by 1000 to get milliseconds; zero or less
        // refuses to play.
        durationMs = (int) PlaybackInfo.getInstance().getDurationLong() * 1000;
        if (durationMs <= 0) {
            ZalreRexLogger.e(String.format("视频播放总时长为%d,数值错误", durationMs));
            return;
        }
        // Playing again after the end restarts from 0.
        if (currentPosition >= durationMs) {
            currentPosition = 0;
        }

        if (videoView != null) {
            // Only views in state 2 are resumed here; others are started by the next tick through
            // syncVideoToTime.
            if (videoView.getCurrentState() == 2) {
                videoView.play();
            }
        }

        if (desktopView != null) {
            if (desktopView.getCurrentState() == 2) {
                desktopView.play();
            }
        }

        if (updateListener != null) {
            updateListener.onUpdatePlayTime(currentPosition);
        }

        // Stopping before starting ensures only one periodic task exists even if play is called
        // twice.
        stopTimer();
        startTimer();

        paused = false;
    }

    @Override
    public void release(){
        // The listener is dropped before the parent releases the views so no time update follows.
        updateListener = null;
        super.release();
    }

    @Override
    public void seekTo(int msec) {
        // Timer stopped, position set, views synced, then timer restarted, so no old tick runs
        // with the pre-seek position.
        synchronized (this) {
            ZalreRexLogger.i(String.format("视频跳转到指定时间点（毫秒):%d", msec));
            stopTimer();
            this.currentPosition = msec;
            if (durationMs > 0 && currentPosition >= durationMs) {
                stop();
                if (statusListener != null) {
                    statusListener.onVideoStatusChange(3, "");
                    ZalreRexLogger.i(statusListener + "OnVideoStatusChangeListener.STATUS_COMPLETED");
                }
                return;
            }

            // 记录待处理的 seek 时间
            pendingSeekTime = msec;

            syncVideoToTime(currentPosition);

            if (isReady(videoView)) {
                updateCameraVisibility(currentPosition);
            }
            handler.removeMessages(1);
            LogUtil.i("TAG", "seekTo" + currentPosition);
            if (updateListener != null) {
                updateListener.onUpdatePlayTime(currentPosition);
            }
            startTimer();
        }
    }

    /**
     * After the parent's check, if time exceeds the segment duration by more than 5000 ms, move to
     * the next URL and reload. At the last URL it stays put, unlike loadNextUrl, which wraps.
     */
    @Override
    public void checkIfAvailableUrl(int time) {
        super.checkIfAvailableUrl(time);

        //地址无效5秒钟，自动切换下一个地址
        if (currentVideo != null && currentVideo.getUrlList() != null &&
                currentVideo.getUrlList().size() > 0 && time - currentVideo.getDuration() > 5 * 1000) {
            int index = currentVideo.getCurrentIndex();
            if (index < currentVideo.getUrlList().size() - 1) {
                currentVideo.setCurrentIndex(index + 1);
                reloadCurrentVideo();
            }
        }
        // Cleared on every check, so a seek target only survives until the next availability
        // check.
        pendingSeekTime = 0;
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setVideoContainer(ViewGroup videoContainer) {
        currentPosition = getCurrentPosition();
        // Views are detached before the container changes; only the camera view is reattached to
        // the new one.
        removeFromContainer();
        this.videoContainer = videoContainer;
        if (videoView != null) {
            videoView.setContainer(this.videoContainer);
        }
    }

    /**
     * 设置播放速度
     *
     * @param speed 播放器倍速（给摄像头倍率）
     */
    public void setPlaySpeed(float speed) {
        // Stored so views started later by syncVideoToTime get the same speed.
        playSpeed = speed;

        if (videoView != null) {
            videoView.setSpeed(speed);
        }

        if (desktopView != null) {
            desktopView.setSpeed(speed);
        }
    }

    /**
     * 获取播放速度
     */
    public float getPlaySpeed() {
        return playSpeed;
    }

    @Override
    public void stop() {
        stopTimer();
        // The executor is shut down here, and the timeline reset to 0 with the prepared and
        // completed flags cleared.
        super.stop();
        if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
        currentPosition = 0;
        prepared = false;
        completed = false;
    }

    public void setOnUpdatePlayTimeListener(OnUpdatePlayTimeListener listener) {
        updateListener = listener;
    }

    /**
     * 获取当前播放源汇聚方名称(索引)
     */
    public int getCurrentVideoIndex() {
        // -1 signals that no segment covers the current time.
        if (currentVideo == null) {
            return -1;
        }
        return currentVideo.getCurrentIndex();
    }

    /**
     * 设置当前播放地址索引（切线路,路数从0开始）
     */
    public void setCurrentVideoIndex(int index) {
        // Indexes start at 0; the reload switches the view to the chosen URL at the current or
        // pending seek time.
        currentVideo.setCurrentIndex(index);
        reloadCurrentVideo();
    }

    /**
     * 获取当前播放地址总数
     */
    public int getCurrentVideoUrlSize() {
        if (currentVideo == null) {
            return 0;
        }
        List<String> urlArr = currentVideo.getUrlList();
        if (urlArr == null) {
            return 0;
        }
        return urlArr.size();
    }

    public NetWorkEntity getNetWork(){
        // One CDNItem per URL, named "1", "2", … by position, with only the entry at the current
        // index selected; null when no segment is active.
        NetWorkEntity netWorkEntity = null;
        if (currentVideo != null) {
            ArrayList<CDNItem> cdnList = new ArrayList<>();
            List<String> list = currentVideo.getUrlList();
            int size = list.size();
            for (int i=0; i<size; i++){
                CDNItem item = new CDNItem();
                item.setSourceName(String.valueOf(i+1));
                if (i == currentVideo.getCurrentIndex()){
                    item.setIsSelected(true);
                } else {
                    item.setIsSelected(false);
                }
                cdnList.add(item);
            }
            netWorkEntity = new NetWorkEntity(cdnList, null);
        }
        return netWorkEntity;
    }

    public void setNetWork(int line){
        if (currentVideo == null){
            return;
        }
        // Negative lines are ignored.
        if (line >= 0){
            currentVideo.setCurrentIndex(line);
            reloadCurrentVideo();
        }
    }

    /**
     * 切换当前播放源（切汇聚方）
     *
     */
    public void switchVideoLine(String name){
        if (currentVideo == null){
            return;
        }
        // The name must come from the latest getVideoSwitchLines call; if the URL is not in the
        // list the index stays and the reload uses it.
        String url = lineUrls.get(name);
        currentVideo.setUrl(url);

        //如果有替补播放地址，替换
        List<String> playUrls = currentVideo.getUrlList();
        if (!playUrls.isEmpty()) {
            int index = playUrls.indexOf(url); // 查找期望 URL 的索引
            if (index >= 0) { // 如果找到了
                currentVideo.setCurrentIndex(index);
            }
        }
        reloadCurrentVideo();
    }

    public List<String> getVideoSwitchLines(){
        // Rebuilt on each call; names are "1000" plus the index, e.g. index 0 gives "10000" and
        // index 12 gives "100012". Empty when no segment is active.
        lineUrls.clear();
        List<String> list = new ArrayList<>();
        if (currentVideo != null){
            List<String> urlList = currentVideo.getUrlList();
            int size = urlList.size();
            for (int i=0; i<size; i++){
                lineUrls.put("1000" + i, urlList.get(i));
                list.add("1000" + i);
            }
        }
        return list;
    }

    public void loadNextUrl(){
        if (currentVideo == null){
            return;
        }
        // Wraps around: with three URLs, index 2 goes back to 0.
        int currentIndex = getCurrentVideoIndex();
        if (currentIndex < getCurrentVideoUrlSize() - 1){
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        setCurrentVideoIndex(currentIndex);
    }
}
