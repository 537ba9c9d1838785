/*
 * Receives player and page events through IMtEventListener and turns them into calls on the owning
 * BasicSdk, its presenters and the shared MtConfig singleton. Start, stop, play, pause, seek and
 * desktop-share handlers run only past the isKeepVideo/mode gate, while config, goback,
 * onFullScreen and onRestorScreen check only that mode is not 2. Stop events reset shared flags
 * such as isVoiceOnly, isCameraStart and isPlayLive before re-applying the display mode, then
 * forward the event to sdk.eventListener when one is set. Dispatch, init and error events pass
 * straight through to the SDK's own handlers.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.module.StreamEntity;

import java.util.ArrayList;

import org.json.JSONObject;

final class BasicSdkEventListener implements IMtEventListener {
   private BasicSdk sdk;

   BasicSdkEventListener(BasicSdk sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void audioStart(String streamId) {
      // While isKeepVideo is set and mode is 2, media events are ignored; any other combination
      // lets them through. The same gate recurs below.
      // Each SDK's onAudioStart sets isVoiceOnly; PlaybackSdk plays only while it is not yet set.
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         this.sdk.onAudioStart(streamId);
         MtConfig.getInstance().isPlayLive = true;
      }

   }

   @Override
   public final void audioStart(String streamId, ArrayList<StreamEntity> streams) {
      if(streams != null) {
         // The stream list is pushed to the view before the single-argument handler runs, so the
         // view already holds the streams when onAudioStart fires.
         this.sdk.videoPresenter.setVideoViewSteams(streams);
      }

      this.audioStart(streamId);
   }

   @Override
   public final void audioStop() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         // isVoiceOnly is cleared before applyDisplayMode so the display is recomputed without the
         // voice-only state.
         this.sdk.isVoiceOnly = false;
         this.sdk.applyDisplayMode();
         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.audioStop();
         }
      }

   }

   @Override
   public final void call(String name, JSONObject data) {
   }

   @Override
   public final void cameraHide() {
      // cameraHide calls onCameraHide, which hides the video view in PlaybackSdk, and then makes
      // the web view take touches.
      this.sdk.onCameraHide();
      this.sdk.webPresenter.setWebviewTouchable();
   }

   @Override
   public final void cameraShow() {
      // cameraShow calls onCameraShow, which shows the video view in PlaybackSdk, and then makes
      // the video view take touches.
      this.sdk.onCameraShow();
      this.sdk.videoPresenter.setVideoViewTouchable();
   }

   @Override
   public final void cameraStart() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         this.sdk.callCameraStart();
      }

   }

   @Override
   public final void cameraStop() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         // The static isCameraStart flag is shared by every BasicSdk instance; it is cleared
         // before applyDisplayMode and callVideoStop run.
         BasicSdk.isCameraStart = false;
         this.sdk.applyDisplayMode();
         this.sdk.callVideoStop();
         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.cameraStop();
         }
      }

   }

   @Override
   public final void config(int videoWidth, int videoHeight, int cameraWidth, int cameraHeight, int cameraLeft, int cameraTop, String action, String xid, String uid, String rid, String pid, String cid, int heartbeatInterval) {
      // In mode 2 the incoming layout and session values are ignored; otherwise MtConfig is
      // re-initialised first and updateVideoSize runs after, against the new values.
      if(MtConfig.getInstance().mode != 2) {
         MtConfig.getInstance().init(videoWidth, videoHeight, cameraWidth, cameraHeight, cameraLeft, cameraTop, action, xid, uid, rid, pid, cid, heartbeatInterval);
         this.sdk.updateVideoSize();
      }

   }

   @Override
   public final void dispatchMessage(String type, Object data) {
      this.sdk.onEventReceived(type, data);
   }

   @Override
   public final void dispatchMessage(JSONObject message) {
      this.sdk.handleJsonData(message);
   }

   @Override
   public final void goback() {
      if(MtConfig.getInstance().mode != 2) {
         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.goback();
         }
      }

   }

   @Override
   public final void mediaStop() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         // The voice-only reset runs only when audio was playing; desktop sharing and quality
         // statistics are stopped whenever the gate passes, and the listener is told last.
         if(this.sdk.isVoiceOnly) {
            MtConfig.getInstance().isPlayLive = false;
            this.sdk.isVoiceOnly = false;
            BasicSdk.isCameraStart = false;
            this.sdk.applyDisplayMode();
            this.sdk.callVideoStop();
         }

         if(BasicSdk.isShareDesktop) {
            // Goes through this listener's own stopShareDesktop, so sdk.eventListener hears
            // stopShareDesktop before mediaStop.
            this.stopShareDesktop();
         }

         QualityStatistical.getInstance().stopSendStatistical();
         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.mediaStop();
         }
      }

   }

   @Override
   public final void onFullScreen() {
      if(MtConfig.getInstance().mode != 2) {
         // defaultOrient 0 makes full screen portrait and restore landscape; any other value swaps
         // the two.
         if(this.sdk.defaultOrient == 0) {
            this.sdk.setPortraitOrientation();
         } else {
            this.sdk.setLandscapeOrientation();
         }

         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.onFullScreen();
         }
      }

   }

   @Override
   public final void onInit(JSONObject data) {
      if(this.sdk.useDefaultLoading) {
         // Steps run in order: loading hidden, room info parsed, time synced when the container is
         // bound, then callLaunch.
         this.sdk.hideLoading();
      }

      if(this.sdk.dataManager != null) {
         this.sdk.dataManager.parseRoomInfo(data);
      }

      if(this.sdk.containerBound) {
         this.sdk.webPresenter.syncTime();
      }

      this.sdk.callLaunch();
   }

   @Override
   public final void onInitFail(String message) {
      this.sdk.callInitFail(message);
   }

   @Override
   public final void onLoadingProgress(int progress) {
      if(this.sdk.eventListener != null) {
         this.sdk.eventListener.onLoadingProgress(progress);
      }

   }

   @Override
   public final void onReceivedError(int errorCode, String description, String failingUrl) {
      // Error code, description and URL are not used; any load error is treated as a network
      // failure.
      this.sdk.onConnectNetFail();
   }

   @Override
   public final void onRestorScreen() {
      if(MtConfig.getInstance().mode != 2) {
         // Mirror of onFullScreen: with defaultOrient 0, restoring goes back to landscape.
         if(this.sdk.defaultOrient == 0) {
            this.sdk.setLandscapeOrientation();
         } else {
            this.sdk.setPortraitOrientation();
         }

         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.onRestorScreen();
         }
      }

   }

   @Override
   public final void pause() {
      // pause maps to onPagePause and play to onPagePlay. In PlaybackSdk these pause and resume
      // the video.
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         this.sdk.onPagePause();
      }

   }

   @Override
   public final void play() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         this.sdk.onPagePlay();
      }

   }

   @Override
   public final void seekTo(int position) {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         this.sdk.onPageSeekTo(position);
      }

   }

   @Override
   public final void startShareDesktop(String streamId) {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         MtConfig.getInstance().isPlayLive = true;
         // Inside the gate, mode 2 is reached only when isKeepVideo is false; only then does the
         // video presenter start sharing and the static isShareDesktop flag get set, while
         // isPlayLive is set in every mode.
         if(MtConfig.getInstance().mode == 2) {
            this.sdk.videoPresenter.startShareDesktop(streamId);
            BasicSdk.isShareDesktop = true;
         }

         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.startShareDesktop(streamId);
         }
      }

   }

   @Override
   public final void stopShareDesktop() {
      if(!this.sdk.isKeepVideo || MtConfig.getInstance().mode != 2) {
         // stopDesktopShare runs before the listener is told.
         this.sdk.stopDesktopShare();
         if(this.sdk.eventListener != null) {
            this.sdk.eventListener.stopShareDesktop();
         }
      }

   }
}
