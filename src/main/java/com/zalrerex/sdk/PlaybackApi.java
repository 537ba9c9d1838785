/*
 * Playback controls implemented by PlaybackSdk: listener, pause, resume, stop, replay, a delayed
 * and an immediate seek in seconds, and a question-filter flag.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.PlaybackListener;

public interface PlaybackApi {
   void setPlaybackListener(PlaybackListener listener);

   void playbackImmediatelySeekTo(long seconds);

   void playbackPauseVideo();

   void playbackStop();

   void playbackSeekTo(long seconds);

   void setFilterQuestionFlag(boolean filter);

   void replayVideo();

   void playbackResumeVideo();
}
