/*
 * Drives recorded playback on top of BasicSdk: it marks the config as playback, sets isKeepVideo,
 * and starts the player once both the video-section list and the live:info message have arrived.
 * Pause, resume, seek and stop commands move videoPresenter and webPresenter together so the board
 * tracks the video. User pause/resume and seek requests go through 500 ms timers that are
 * restarted on each new request. A local web server is started on resume and stopped on pause or
 * release, and offline mode swaps in a completed download's token.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.PlaybackDownloader;
import com.zalrerex.sdk.offline.server.LocalWebServer;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.sdk.presenter.PlaybackPresenter;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class PlaybackSdk extends BasicSdk implements PlaybackApi {
   private LocalWebServer localServer;
   /**
    * Null until the first pause/resume or seek request creates one; later requests cancel and
    * restart the existing timer.
    */
   CountDownTimer pauseTimer;
   CountDownTimer seekTimer;
   private PlaybackListener listener = null;
   /**
    * Last user request: true after playbackPauseVideo, false after playbackResumeVideo.
    */
   boolean paused = false;
   private boolean mainBoardLoaded = false;
   private boolean serverStarted = false;
   /**
    * Set by the video-sections event and the live:info message; the player starts once both are
    * true, in either order.
    */
   private boolean playbackDataReady = false;
   private boolean liveInfoReady = false;
   private boolean firstResume = true;
   boolean pendingPause = false;
   /**
    * Position returned by videoPresenter.pause(); onResume seeks back to it in mode 2.
    */
   int pausePosition = 0;
   private int seekPosition = 0;

   public PlaybackSdk(ViewGroup pptContainer, ViewGroup videoContainer, int mode, String token) {
      this.init(pptContainer, videoContainer, mode, token);
   }

   void setPausePosition(int position) {
      this.pausePosition = position;
   }

   void setPauseTimer(CountDownTimer timer) {
      this.pauseTimer = timer;
   }

   void setSeekTimer(CountDownTimer timer) {
      this.seekTimer = timer;
   }

   private void startIfReady() {
      if(this.playbackDataReady && this.liveInfoReady) {
         this.startPlayer();
      }

   }

   private void startPlayer() {
      // Reached from startIfReady once both parts have arrived, and directly from onAudioStart.
      // initSuccess is sent only in mode 2.
      if(this.useDefaultLoading) {
         this.hideLoading();
      }

      if(MtConfig.getInstance().mode == 2 && this.listener != null) {
         this.listener.initSuccess();
      }

      MtConfig.getInstance().isPlayLive = true;
      this.videoPresenter.play();
   }

   private void startPauseTimer() {
      this.pauseTimer = new PlayCheckTimer(this, 500L, 500L);
      this.pauseTimer.start();
   }

   final void pauseVideo() {
      // The presenter's position is narrowed to int, kept for onResume, and sent to the web view
      // so both halt at the same point.
      this.pausePosition = (int)this.videoPresenter.pause();
      this.webPresenter.pauseWebView(this.pausePosition);
      if(this.videoStatusListener != null) {
         this.videoStatusListener.onVideoStatusChange(1, "");
      }

   }

   final void resumeVideo() {
      this.videoPresenter.play();
      if(this.videoStatusListener != null) {
         this.videoStatusListener.onVideoStatusChange(2, "");
      }

   }

   final void seekToPlaybackPosition() {
      if(this.videoPresenter != null) {
         // The duration is cast to int before multiplying by 1000. Example: duration 120 s gives
         // 120000; seekPosition 30000 moves the board to 30 and the video to 30000, then resumes.
         int durationMs = (int)PlaybackInfo.getInstance().getDurationLong() * 1000;
         if(durationMs > 0) {
            this.webPresenter.playbackSeek(this.seekPosition / 1000);
            this.videoPresenter.seekTo(this.seekPosition);
            // A target at or past the end, such as 120000 here, seeks without calling resumeVideo.
            if(this.seekPosition < durationMs) {
               this.resumeVideo();
            }

            // Cleared only after the seek is applied; when the duration is 0 or less nothing
            // happens and the target is kept.
            this.seekPosition = 0;
         }

      }
   }

   /**
    * The casts here, in setDefinition, getDefinitions and getPlaybackRate, require videoPresenter
    * to be a PlaybackPresenter.
    */
   public final void setPlaybackRate(float speed) {
      ((PlaybackPresenter)this.videoPresenter).setPlaybackSpeed(speed);
   }

   @Override
   final void onPageSeekTo(int position) {
      this.videoPresenter.seekTo(position);
   }

   @Override
   protected final void onEventReceived(String event, Object data) {
      if(event.equals("live:video:sections")) {
         PlaybackInfo.getInstance().setVideoInfoList((List)data);
         this.playbackDataReady = true;
         this.startIfReady();
      } else if(event.equals("live:camera:sections")) {
         PlaybackInfo.getInstance().setCameraOperateInfoList((List)data);
      }

   }

   @Override
   public final void handleJsonData(JSONObject object) {
      super.handleJsonData(object);
      if(object != null) {
         // The base class handles the message first; optString gives an empty string when cmd is
         // absent, so a missing cmd just fails the comparison.
         String command = object.optString("cmd");
         if(command.equals("live:info")) {
            this.liveInfoReady = true;
            this.startIfReady();
         }
      }

   }

   @Override
   final void onVideoPlayingChanged(boolean playing) {
      this.autoPlay = playing;
   }

   @Override
   protected final void onAudioStart(String streamId) {
      // isVoiceOnly makes this run once per stream start; audioStop, mediaStop and loadVideo clear
      // it. It calls startPlayer directly, without waiting for the two readiness flags.
      if(!this.isVoiceOnly) {
         this.isVoiceOnly = true;
         this.playVideo(streamId);
         if(this.eventListener != null) {
            this.eventListener.audioStart(streamId);
         }

         this.startPlayer();
      }

   }

   public final void loadVideo(String token) {
      // Switching tokens resets voice, camera and both readiness flags and clears cached data, so
      // start-up waits for both parts again.
      this.token = token;
      this.isVoiceOnly = false;
      isCameraStart = false;
      this.liveInfoReady = false;
      this.playbackDataReady = false;
      this.stopPlayer();
      PlaybackDataManage.getInstance().clear();
      this.loadMainBoard();
   }

   @Override
   public void callCameraStart() {
      boolean started = true;
      // Runs only while the static flag is unset. In mode 2 it becomes true unless isBusy is set
      // and video is disabled (isBusy true, videoEnabled false keeps it false); mode 1 sets it
      // true; other modes leave it false. Display and listener are updated whenever this branch is
      // entered.
      if(!isCameraStart) {
         if(MtConfig.getInstance().mode == 2) {
            if(isBusy && !this.videoEnabled) {
               started = false;
            }

            isCameraStart = started;
         } else if(MtConfig.getInstance().mode == 1) {
            isCameraStart = true;
         }

         this.resolveVideoDisplay();
         if(this.eventListener != null) {
            this.eventListener.cameraStart();
         }
      }

   }

   @Override
   public void callInitFail(String msg) {
      if(this.listener != null) {
         this.listener.onInitFail(msg);
      }

   }

   @Override
   void callLaunch() {
   }

   @Override
   public void callVideoStop() {
   }

   public final void setDefinition(String format) {
      ((PlaybackPresenter)this.videoPresenter).selectUrl(format);
   }

   @Override
   final void onConnectNetFail() {
      if(this.listener != null) {
         DownloadInfoMode downloadInfo = DownLoadManager.mDownLoadInfoMaps.get(OfflineConfig.offlinePlaybackId);
         // The failure is suppressed only while playing offline with the offline playback's
         // download marked completed.
         if(!MtConfig.isPlayOffline || downloadInfo == null || downloadInfo.state != DownLoadManager.STATUS_COMPLETED) {
            this.listener.onConnectNetFail();
         }
      }

   }

   @Override
   final void onInitStart() {
      MtConfig.getInstance().playType = MtConfig.TYPE_PLAYBACK;
   }

   @Override
   public void init(ViewGroup pptContainer, ViewGroup videoContainer, int mode, String token) {
      // super.init runs first; isKeepVideo is then set, so in mode 2 BasicSdkEventListener drops
      // media and page events and this class drives playback itself.
      super.init(pptContainer, videoContainer, mode, token);
      this.isKeepVideo = true;
      MtConfig.getInstance().isPlayback = true;
      ((PlaybackPresenter)this.videoPresenter).setPositionListener(new PlaybackPptPositionListener(this));
   }

   @Override
   final String getMainBoardUrl() {
      // In offline mode a completed download's token replaces the current one before the URL is
      // built.
      if(MtConfig.isPlayOffline) {
         DownloadInfoMode downloadInfo;
         if((downloadInfo = PlaybackDownloader.getInstance().getDownLoadInfo(OfflineConfig.offlinePlaybackId)) != null && downloadInfo.state == DownLoadManager.STATUS_COMPLETED) {
            this.token = downloadInfo.token;
         }
      }

      return MtConfig.getInstance().mode == 2?MtConfig.getInstance().getCustomPlaybackUrl(this.token):MtConfig.getInstance().getMainBoardPlaybackUrl(this.token);
   }

   @Override
   protected final void onCameraHide() {
      if(this.videoVisible) {
         this.hideVideoView();
      }

   }

   @Override
   protected final void onCameraShow() {
      if(!this.videoVisible) {
         this.showVideoView();
      }

   }

   @Override
   final void onPagePause() {
      this.pauseVideo();
   }

   @Override
   final void onPagePlay() {
      this.videoPresenter.play();
      // Unlike resumeVideo, the playing status is reported here only in mode 2.
      if(this.videoStatusListener != null && MtConfig.getInstance().mode == 2) {
         this.videoStatusListener.onVideoStatusChange(2, "");
      }

   }

   public final void showLoading() {
      try {
         // Lazily creates the local web server on OfflineConfig's host and port and starts it
         // once; if start throws IOException, serverStarted stays false and the next call tries
         // again.
         if(this.localServer == null) {
            this.localServer = new LocalWebServer(OfflineConfig.localHost, OfflineConfig.localPort, this.context);
         }

         if(!this.serverStarted) {
            this.localServer.start();
            this.serverStarted = true;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onPause() {
      // Does nothing until a token is set; when the video was playing, the local server is stopped
      // and the video paused.
      if(!TextUtils.isEmpty(this.token)) {
         super.onPause();
         if(this.autoPlay) {
            this.removeLoadingView();
            this.pauseVideo();
         }
      }

   }

   @Override
   public void onResume() {
      if(!TextUtils.isEmpty(this.token)) {
         this.showLoading();
         super.onResume();
         // Later resumes return early when the video was not playing, skipping the board-load
         // check; in mode 2 they seek to pausePosition and play.
         if(this.firstResume) {
            this.firstResume = false;
         } else {
            if(!this.autoPlay) {
               return;
            }

            if(MtConfig.getInstance().mode == 2) {
               this.videoPresenter.seekTo(this.pausePosition);
               this.videoPresenter.play();
               if(this.videoStatusListener != null) {
                  this.videoStatusListener.onVideoStatusChange(2, "");
               }
            }
         }

         if(!this.mainBoardLoaded) {
            this.loadMainBoard();
            this.mainBoardLoaded = true;
         }
      }

   }

   @Override
   public void onStop() {
   }

   public final void removeLoadingView() {
      if(this.localServer != null && this.serverStarted) {
         this.localServer.stop();
         this.serverStarted = false;
      }

   }

   @Override
   public void playbackImmediatelySeekTo(long seekPosition) {
      // Seconds to milliseconds, then applied at once: 12 becomes 12000.
      this.seekPosition = (int)(1000L * seekPosition);
      this.seekToPlaybackPosition();
   }

   @Override
   public void playbackPauseVideo() {
      // With a timer already present, the request only restarts its countdown; otherwise the video
      // is paused immediately and the timer is created.
      this.paused = true;
      if(this.pauseTimer != null) {
         this.pauseTimer.cancel();
         this.pauseTimer.start();
      } else {
         this.pendingPause = true;
         this.pauseVideo();
         this.startPauseTimer();
      }

   }

   @Override
   public void playbackResumeVideo() {
      this.paused = false;
      if(this.pauseTimer != null) {
         this.pauseTimer.cancel();
         this.pauseTimer.start();
      } else {
         this.pendingPause = false;
         // Without a timer, this path also pauses the video and syncs the web view to the returned
         // position before starting the timer, with pendingPause false.
         long position = this.videoPresenter.pause();
         this.webPresenter.pauseWebView(position);
         this.startPauseTimer();
      }

   }

   @Override
   public void playbackSeekTo(long position) {
      // Each call overwrites the target and restarts the 500 ms PlayDelayTimer, so after rapid
      // calls seekPosition holds only the last one.
      this.seekPosition = (int)(1000L * position);
      if(this.seekTimer != null) {
         this.seekTimer.cancel();
         this.seekTimer.start();
      } else {
         this.seekTimer = new PlayDelayTimer(this, 500L, 500L);
         this.seekTimer.start();
      }

   }

   @Override
   public void playbackStop() {
      if(this.videoPresenter != null) {
         this.videoPresenter.stop();
      }

      if(this.webPresenter != null) {
         // The board is moved to position 1 and paused there, polling stops, and status 5 is
         // reported.
         this.webPresenter.playbackSeek(1L);
         this.webPresenter.pauseWebView(1L);
         this.webPresenter.stopPoll();
      }

      if(this.videoStatusListener != null) {
         this.videoStatusListener.onVideoStatusChange(5, "");
      }

   }

   public final List<String> getDefinitions() {
      return ((PlaybackPresenter)this.videoPresenter).getQualityKeys();
   }

   public final float getPlaybackRate() {
      return ((PlaybackPresenter)this.videoPresenter).getPlaybackSpeed();
   }

   @Override
   public void release() {
      super.release();
      // Singleton playback data is destroyed, the local server's connections closed and its
      // reference dropped, and the listener detached.
      PlaybackInfo.getInstance().destroy();
      PlaybackDataManage.getInstance().releaseAll();
      if(this.localServer != null) {
         this.localServer.closeAllConnections();
         this.localServer = null;
         this.serverStarted = false;
      }

      if(this.listener != null) {
         this.listener = null;
      }

      this.mainBoardLoaded = false;
   }

   @Override
   public void reload() {
      if(this.videoPresenter != null) {
         this.videoPresenter.stop();
      }

      PlaybackDataManage.getInstance().clear();
      this.loadMainBoard();
   }

   @Override
   public void replayVideo() {
      this.videoPresenter.play();
      this.webPresenter.playbackSeek(1L);
   }

   @Override
   public void setFilterQuestionFlag(boolean flag) {
      this.dataManager.setReplayMode(flag);
   }

   @Override
   public void setPlaybackListener(PlaybackListener listener) {
      this.listener = listener;
   }

}
