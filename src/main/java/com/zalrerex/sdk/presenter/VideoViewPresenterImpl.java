/*
 * Drives two MtVideoView players, a camera view and a shared-desktop view, and places each in its
 * own container. It reports their start, stop and mode changes to an OnVideoChangeListener and
 * their playback states to an OnVideoStatusChangeListener. The views are created lazily from the
 * stored context, and once release has nulled that context, later start and init calls do nothing.
 * When setNgbIp has supplied a line, the start methods build the pull url from it and the CDN item
 * instead of using the url they are given. The listener objects hold the presenter only through
 * WeakReference, so the views that keep those listeners do not keep the presenter reachable.
 */
package com.zalrerex.sdk.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.OnCameraListener;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.module.StreamEntity;
import com.zalrerex.sdk.module.VideoModeType;
import com.zalrerex.sdk.module.system.CDNItem;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.sdk.widget.MtWebView;
import com.zalrerex.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoViewPresenterImpl {
    /**
     * pause stores the playback position here, and continuePlay seeks back to it.
     */
    protected boolean paused = false;
    protected int pausePosition = 0;
    protected MtVideoView videoView;
    protected MtVideoView desktopView;
    protected ViewGroup videoContainer;
    protected ViewGroup desktopContainer;
    protected OnVideoChangeListener videoChangeListener;
    protected OnVideoStatusChangeListener statusListener;
    /**
     * Once set, these flags are not cleared here, so the first hide or show call notifies the
     * listener even when the view is already in that state, and later calls notify only on a real
     * visibility change.
     */
    protected boolean cameraHidden = false;
    protected boolean cameraShown = false;
    protected boolean prepared = false;
    protected boolean completed = false;
    /**
     * setNgbIp sets the line and stop clears it to an empty string; while it is non-empty,
     * startVideo and startShareDesktop ignore the url passed to them.
     */
    private String ngbIp = null;
    private String pullUrl = null;
    /**
     * Set by videoModeChange and consumed by PreparedListener at the next prepare, which then
     * reports onVideoModeChanged.
     */
    private boolean modeChanging = false;
    private Context context;
    private MtVideoView.OnVideoStateChangeListener videoStateListener = new VideoStateListener(VideoModeType.CAMERA_MODE,this);
    private MtVideoView.OnVideoStateChangeListener desktopStateListener = new VideoStateListener(VideoModeType.DESKTOP_MODE,this);
    private MtVideoView.OnPreparedListener preparedListener = new PreparedListener(this);
    private MtVideoView.OnSeekListener seekListener = new SeekListener(this);
    private String videoPath;
    private CDNItem cdnItem;

    public VideoViewPresenterImpl(Context context) {
        super();
        this.context = context;
    }

    /**
     * A view counts as ready in state 1, 2 or 5; a null view gives state 0 and is never ready.
     */
    protected static boolean isReady(MtVideoView videoView) {
        int state = videoView != null ? videoView.getCurrentState() : 0;
        return videoView != null && (state == 1 || state == 5 || state == 2);
    }

    /**
     * The loop runs downward and overwrites orderIndex on each match, so it ends just after the
     * lowest-indexed MtWebView or MtVideoView. For children [A, web, B, video], i=3 gives 4 and
     * i=1 gives 2, so the desktop view goes in at index 2. With no match it is appended at the
     * end, and an empty container puts it at 0.
     */
    public void addShareDesktop() {
        if (desktopContainer.indexOfChild(desktopView) == -1) {
            int orderIndex = 0;
            int childCount = desktopContainer.getChildCount();
            if (desktopContainer.getChildCount() > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    View view = desktopContainer.getChildAt(i);
                    if (view instanceof MtWebView || view instanceof MtVideoView) {
                        orderIndex = i + 1;
                    }
                }
                if(orderIndex == 0){
                    orderIndex = childCount;
                }
            }
            desktopContainer.addView(desktopView, orderIndex);

            // The black backdrop stays while sharing; stopShareDesktop sets it back to
            // transparent.
            desktopContainer.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Adding is skipped when the view is already a child, so repeated starts do not add it twice.
     */
    public void addVideoViewToContainer() {
        if (videoView != null && videoContainer != null) {
            if (videoContainer.indexOfChild(videoView) < 0) {
                videoContainer.addView(videoView);
            }
        }
    }

    public void checkIfAvailableUrl(int duration) {
    }

    public void configChange() {
    }

    public void continuePlay() {
        this.seekTo(pausePosition);
    }

    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public ViewGroup getDesktopVideoContainer() {
        return desktopContainer;
    }

    /**
     * If the context has been released, this still returns null.
     */
    public MtVideoView getDesktopVideoView() {
        if (desktopView == null) {
            initDesktopVideoView();
        }

        return desktopView;
    }

    public OnVideoChangeListener getOnVideoChangeListener() {
        return videoChangeListener;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public OnVideoStatusChangeListener getVideoPlaybackStatusListener() {
        return statusListener;
    }

    public MtVideoView getVideoView() {
        return videoView;
    }

    /**
     * True while the camera view is visible.
     */
    public boolean getCameraShow() {
        return videoView != null && videoView.getVisibility() == View.VISIBLE;
    }

    public void setCameraShow(boolean show) {
        if (show) {
            showVideoView();
        } else {
            hideVideoView();
        }
    }

    public ViewGroup getVideoViewContainer() {
        if (videoContainer != null) {
            return videoContainer;
        }

        return null;
    }

    /**
     * The view is made invisible and stays attached and playing.
     */
    public void hideVideoView() {
        if (videoView != null) {
            if (videoView.getVisibility() != View.INVISIBLE) {
                videoView.setVisibility(View.INVISIBLE);
                if (videoChangeListener != null) {
                    videoChangeListener.onCameraHide();
                    cameraHidden = true;
                }
            }
        }

        if (!cameraHidden && videoChangeListener != null) {
            videoChangeListener.onCameraHide();
            cameraHidden = true;
        }

    }

    /**
     * The desktop view gets the desktop-mode state listener but shares the prepared and seek
     * listeners with the camera view.
     */
    public void initDesktopVideoView() {
        if (context != null) {
            desktopView = new MtVideoView(context);
            desktopView.setOnVideoStateChangeListener(desktopStateListener);
            desktopView.setOnPreparedListener(preparedListener);
            desktopView.setOnSeekListener(seekListener);
        }
    }

    /**
     * A new camera view starts invisible, so starting playback does not show it; showVideoView or
     * setCameraShow(true) does.
     */
    public void initVideoView() {
        if (context != null) {
            videoView = new MtVideoView(context);
            videoView.setOnVideoStateChangeListener(videoStateListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnSeekListener(seekListener);
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    public void invalidate() {
        if (videoView != null) {
            videoView.invalidate();
        }
    }

    /**
     * The paused flag is checked too, so a view that reports playing still counts as stopped
     * between pause and play.
     */
    public boolean isVideoPlaying() {
        return videoView != null && videoView.isVideoPlaying() && !paused;
    }

    /**
     * This method and the two after it need videoView to exist, because setMute is called on it
     * directly.
     */
    public void onlyPicture() {
        this.showVideoView();
        videoView.setMute(true);
    }

    public void onlyVoice() {
        this.hideVideoView();
        videoView.setMute(false);
    }

    public void ordinaryShowVideo() {
        this.showVideoView();
        videoView.setMute(false);
    }

    /**
     * With no view, the position saved by the previous pause is returned unchanged.
     */
    public int pause() {
        if (videoView != null) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
            paused = true;
        }

        return pausePosition;
    }

    public void play() {
        if (videoView != null) {
            videoView.play();
            paused = false;
        }

    }

    /**
     * The change listener is dropped before stop runs, so release itself fires no onVideoStop
     * callback.
     */
    public void release() {
        videoChangeListener = null;
        videoStateListener = null;
        preparedListener = null;
        seekListener=null;

        this.stop();
        // With the context gone, initVideoView, initDesktopVideoView and both start methods do
        // nothing afterwards.
        if (context != null) {
            context = null;
        }

        if (videoView != null) {
            if (videoContainer != null) {
                videoContainer.removeView(videoView);
                videoContainer = null;
            }

            videoView.destroy();
            videoView = null;
        }

        if (desktopView != null) {
            if (desktopContainer != null) {
                desktopContainer.removeView(desktopView);
                desktopContainer = null;
            }

            desktopView.destroy();
            desktopView = null;
        }

    }

    /**
     * Points the views that play, or failed, at the new line's url, as setNgbIp does.
     */
    public void reloadNgbIpUrl(String url) {
        // pullUrl takes the url as given, even when neither view qualifies to be repointed.
        pullUrl = url;
        if (videoView != null && (isReady(videoView) || videoView.getCurrentState() == 3)) {
            videoView.setVideoPath(url);
        }

        if (desktopView != null && (isReady(desktopView) || desktopView.getCurrentState() == 3)) {
            desktopView.setVideoPath(url);
        }
    }

    /**
     * The container reference is kept, so addVideoViewToContainer can attach the view again later.
     */
    public void removeFromContainer() {
        if (videoView != null && videoContainer != null) {
            videoContainer.removeView(videoView);
        }

    }

    /**
     * Unlike hideVideoView, this mutes the view and hides it without notifying the listener or
     * touching cameraHidden.
     */
    public void resetVideoView() {
        if (videoView != null) {
            videoView.setMute(true);
            videoView.setVisibility(View.INVISIBLE);
        }

    }

    public void seekTo(int position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }

    }

    public void setDesktopVideoContainer(ViewGroup desktopVideoContainer) {
        this.desktopContainer = desktopVideoContainer;
    }

    public void setDesktopVideoViewEvent(MtVideoView.IMtVideoEvent mtVideoEvent) {
        if (desktopView != null) {
            desktopView.setMtVideoEvent(mtVideoEvent);
        }

    }

    /**
     * The line and item are stored for later start calls even when no view is repointed now. The
     * item must not be null whenever a view is ready or in error state 3, since its stream is read
     * here.
     */
    public void setNgbIp(String ngbIp, CDNItem item) {
        this.cdnItem = item;
        this.ngbIp = ngbIp;

        if (videoView != null && (isReady(videoView) || videoView.getCurrentState() == 3)) {
            pullUrl = MessageRouter.buildStreamUrl(ngbIp,item.getStream());
            if (!TextUtils.isEmpty(pullUrl)) {
                videoView.setVideoPath(pullUrl);
            }
        }

        if (desktopView != null && (isReady(desktopView) || desktopView.getCurrentState() == 3)) {
            pullUrl = MessageRouter.buildStreamUrl(ngbIp,item.getStream());
            if (!TextUtils.isEmpty(pullUrl)) {
                desktopView.setVideoPath(pullUrl);
            }
        }

    }

    public void setOnCameraListener(OnCameraListener onCameraListener) {
    }

    public void setOnVideoChangeListener(OnVideoChangeListener onVideoChangeListener) {
        this.videoChangeListener = onVideoChangeListener;
    }

    public void setVideoConnectListener(VideoConnectListener videoConnectListener) {
        if (videoView != null) {
            videoView.setVideoConnectListener(videoConnectListener);
        }
    }

    public void setVideoContainer(ViewGroup videoContainer) {
        int position = 0;
        // For playType 2 the position is saved before the view leaves its old container and is
        // restored after, but only when it is above 1, so positions of 0 or 1 are not sought back.
        if(MtConfig.getInstance().playType == 2){
            position = this.getCurrentPosition();
        }
        // The view is taken out of the previous container before the reference is switched, and
        // videoView must already exist.
        this.removeFromContainer();
        this.videoContainer =videoContainer;
        videoView.getCurrentState();
        videoView.setContainer(this.videoContainer);

        if(MtConfig.getInstance().playType == 2 && position > 1){
            seekTo(position);
        }
    }

    public void setVideoPath(String videoPath) {
        if (videoView != null) {
            videoView.setVideoPath(videoPath);
        }

        // The path is stored even when there is no view yet, and stopVideo clears it again.
        this.videoPath = videoPath;
    }

    public void setVideoPlaybackStatusListener(OnVideoStatusChangeListener playbackStatusListener) {
        this.statusListener = playbackStatusListener;
    }

    /**
     * Both this method and setVideoViewSteams need videoView to exist.
     */
    public void setVideoViewAutoSwitch(boolean autoSwitch){
        videoView.setAutoSwitchStream(autoSwitch);
    }

    public void setVideoViewEvent(MtVideoView.IMtVideoEvent mtVideoEvent) {
        if (videoView != null) {
            videoView.setMtVideoEvent(mtVideoEvent);
        }

    }

    public void setVideoViewSteams(ArrayList<StreamEntity> streamList) {
        videoView.setStreams(streamList);
    }

    /**
     * Raises the camera container above its siblings in its parent, so it receives touches first.
     */
    public void setVideoViewTouchable() {
        videoContainer.bringToFront();
    }

    public void showVideoView() {
        if (videoView != null) {
            if (videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(View.VISIBLE);
                if (videoChangeListener != null) {
                    videoChangeListener.onCameraShow();
                    cameraShown = true;
                }
            }
        }

        if (!cameraShown && videoChangeListener != null) {
            videoChangeListener.onCameraShow();
            cameraShown = true;
        }
    }

    /**
     * When a line and an item are both set, the stream's path is overwritten on the shared item
     * with the default path and the url is rebuilt, so the argument is ignored.
     */
    public void startShareDesktop(String url) {
        if(!TextUtils.isEmpty(ngbIp) && cdnItem != null){
            cdnItem.getStream().path = MessageRouter.StreamDefaults.path;
            url = MessageRouter.buildStreamUrl(ngbIp,cdnItem.getStream());
        }

        this.pullUrl = url;

        this.startShareDesktop(url, 0);
    }

    public void startShareDesktop(String url, int startOffset) {
        if (context != null) {

            // setDesktopVideoContainer must be called before sharing starts, otherwise this
            // throws.
            if (desktopContainer == null) {
                throw new NullPointerException("桌面播放器窗口为空");
            }
            // This is worked out before the view is created lazily: a new view is never ready, so
            // onVideoStart fires. It is suppressed only when the same url is already ready, which
            // avoids a duplicate start event.
            boolean playing = isReady(desktopView) && url.equals(desktopView.getVideoPath());
            desktopView = getDesktopVideoView();

            desktopView.setStartOffset(startOffset);
            addShareDesktop();
            desktopView.setVideoPath(url);
            if (videoChangeListener != null) {
                if (!playing) {
                    videoChangeListener.onVideoStart(VideoModeType.DESKTOP_MODE);
                }
            }
        }
    }

    public void startShareDesktop(String url, int startOffset, int duration) {
        // The one-argument overload resets the offset to 0, so the offset is set again before
        // seeking.
        this.startShareDesktop(url);
        desktopView.setStartOffset(startOffset);
        desktopView.seekToByOffset(duration);
    }

    public void startVideo(String url) {
        // Unlike the desktop path, only ngbIp is checked, so cdnItem must already be set whenever
        // a line is present.
        if(!TextUtils.isEmpty(ngbIp)){
            cdnItem.getStream().path = MessageRouter.StreamDefaults.path;
            url = MessageRouter.buildStreamUrl(ngbIp,cdnItem.getStream());
        }

        this.pullUrl = url;
        this.startVideo(url, 0);
    }

    public void startVideo(String url, int startOffset) {
        // An empty url is ignored. A view that already exists gets the offset before its path is
        // replaced.
        if (!TextUtils.isEmpty(url) && context != null) {
            boolean playing = isReady(videoView) && url.equals(videoView
                    .getVideoPath());
            if (videoView == null) {
                initVideoView();
            } else {
                videoView.setStartOffset(startOffset);
            }

            // The start event goes out before the path is set, and is skipped when the same url is
            // already ready.
            if (videoChangeListener != null) {
                if (!playing) {
                    videoChangeListener.onVideoStart(VideoModeType.CAMERA_MODE);
                }
            }

            addVideoViewToContainer();
            setVideoPath(url);
        }
    }

    public void startVideo(String url,int startOffset,int duration){
        // As with the desktop overload, the inner call starts from offset 0, so the offset is
        // reapplied before seeking.
        this.startVideo(url);
        videoView.setStartOffset(startOffset);
        videoView.seekToByOffset(duration);
    }

    public void stop() {
        // Clearing the line makes later start calls use the url they are given, until setNgbIp
        // runs again.
        ngbIp = "";
        if (videoView != null) {
            this.stopVideo();
        }

        if (desktopView != null) {
            this.stopShareDesktop();
        }
    }

    public void stopShareDesktop() {
        if (desktopView != null) {
            boolean playing = isReady(desktopView);
            // A view that is attached but not yet ready still counts as playing, so onVideoStop
            // fires for it.
            if (playing || (desktopContainer != null && desktopContainer.indexOfChild(desktopView) >= 0)) {
                playing = true;
            }

            if (desktopContainer != null) {
                desktopContainer.setBackgroundColor(Color.TRANSPARENT);
                desktopContainer.removeView(desktopView);
            }

            // The desktop view is destroyed and nulled, so the next share builds a fresh one
            // through getDesktopVideoView.
            desktopView.stop();
            desktopView.destroy();
            desktopView = null;
            if (videoChangeListener != null && playing) {
                videoChangeListener.onVideoStop(VideoModeType.DESKTOP_MODE);
            }
        }

    }

    /**
     * Unlike the desktop view, the camera view is only stopped and detached, and the next
     * startVideo reuses it.
     */
    public void stopVideo() {
        if (videoView != null) {
            boolean playing = isReady(videoView);
            if (playing || (videoContainer != null && videoContainer.indexOfChild(videoView) >= 0)) {
                playing = true;
            }

            videoView.stop();
            if (videoContainer != null) {
                videoContainer.removeView(videoView);
            }

            if (videoChangeListener != null && playing) {
                videoChangeListener.onVideoStop(VideoModeType.CAMERA_MODE);
            }
        }

        videoPath = null;
    }

    public void updateSize() {
    }

    public void videoModeChange(int newMode, int oldMode) {
        if (videoChangeListener != null && (
                        newMode != VideoModeType.CAMERA_MODE || newMode != VideoModeType.DESKTOP_MODE || oldMode != VideoModeType.CAMERA_MODE
                                || oldMode != VideoModeType.DESKTOP_MODE || newMode != oldMode)) {
            // Only sets the flag and notifies; the changed event waits for PreparedListener at the
            // next prepare.
            modeChanging = true;
            videoChangeListener.onVideoModeChanging(newMode, oldMode);
        }
    }

    /**
     * One instance serves both views, so whichever view prepares first clears modeChanging.
     */
    static final class PreparedListener implements MtVideoView.OnPreparedListener {
        private WeakReference<VideoViewPresenterImpl> owner;

        public PreparedListener(VideoViewPresenterImpl owner) {
            this.owner =new WeakReference<>(owner);
        }

        @Override
        public final void onPrepared(int duration) {
            if(null != owner){
                VideoViewPresenterImpl presenter = this.owner.get();
                if(null != presenter){
                    // checkIfAvailableUrl is empty in this class, so only an overriding subclass
                    // does anything with the duration.
                    presenter.checkIfAvailableUrl(duration);

                    if(presenter.videoChangeListener != null && presenter.modeChanging){
                        presenter.videoChangeListener.onVideoModeChanged();
                    }

                    presenter.modeChanging = false;
                }
            }
        }
    }

    /**
     * The mode fixed at construction decides which view's path goes into the statistics and which
     * mode the stop event reports.
     */
    static final class VideoStateListener implements MtVideoView.OnVideoStateChangeListener {
        private int mode = 0;
        private WeakReference<VideoViewPresenterImpl> owner;

        public VideoStateListener(int mode, VideoViewPresenterImpl owner) {
            this.mode = mode;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onStateChange(int state, String msg) {
            // A collected presenter has nothing left to report to.
            VideoViewPresenterImpl presenter = owner.get();
            if (presenter == null) {
                return;
            }
            // Quality statistics are sent only when MtConfig.isProxy is false.
            if(!MtConfig.isProxy){
                QualityStatistical.getInstance().startSendStatistical((mode == VideoModeType.CAMERA_MODE ? presenter.getVideoView() : presenter.desktopView).getVideoPath(), state);
            }
            switch (state) {
                // State 0 detaches the view and reports a stop for this listener's mode.
                case 0:
                    OnVideoChangeListener onVideoChangeListener = presenter.getOnVideoChangeListener();
                    if(mode == VideoModeType.CAMERA_MODE){
                        ViewGroup vc = presenter.getVideoViewContainer();
                        if (vc != null && presenter.getVideoView() != null) {
                            vc.removeView(presenter.getVideoView());
                        }

                        if (onVideoChangeListener != null) {
                            onVideoChangeListener.onVideoStop(VideoModeType.CAMERA_MODE);
                        }
                    }else if(mode == VideoModeType.DESKTOP_MODE){
                       ViewGroup dc = presenter.getDesktopVideoContainer();
                       if (dc != null && presenter.getVideoView() != null) {
                            dc.removeView(presenter.getVideoView());
                        }
                        if (onVideoChangeListener != null) {
                            onVideoChangeListener.onVideoStop(VideoModeType.DESKTOP_MODE);
                        }
                    }
                    break;
                // The view states map to status codes: 3 becomes 4, 1 becomes 2 and 2 becomes 1;
                // any other state only goes to the statistics.
                case 3:
                    LogUtil.d("OnVideoStateChangeListener", "error");
                    if (presenter != null) {
                        if (presenter.getVideoPlaybackStatusListener() != null) {
                            presenter.getVideoPlaybackStatusListener().onVideoStatusChange(4, msg);
                        }
                    }
                    break;
                case 1:
                    if (presenter != null && presenter.getVideoPlaybackStatusListener() != null) {
                        presenter.getVideoPlaybackStatusListener().onVideoStatusChange(2, msg);
                    }
                    break;
                case 2:
                    if (presenter != null && presenter.getVideoPlaybackStatusListener() != null) {
                        presenter.getVideoPlaybackStatusListener().onVideoStatusChange(1, msg);
                    }
                    break;
            }
        }
    }

    static final class SeekListener implements MtVideoView.OnSeekListener {
        private WeakReference<VideoViewPresenterImpl> owner;

        public SeekListener(VideoViewPresenterImpl owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onSeekCompleted() {
            this.owner.get();
        }
    }
}
