package com.zalrerex.sdk.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalrerex.media.player.TFVideoView;
import com.zalrerex.media.player.util.DensityUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.utils.LogUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 云课堂视频播放器
 */
public class MtVideoView extends FrameLayout implements IMediaPlayer.OnCompletionListener {

	private OnVideoStateChangeListener stateChangeListener;
	OnPreparedListener onPreparedListener;
	TFVideoView player;

	OnSeekListener seekListener;
	private Uri videoUri;
	private String videoPath = "";

	/**
	 * 开始播放偏移，默认0
	 */
	private int startOffset = 0;
	private View progressBar;
	private int currentState = 0;
	
	private ViewGroup container;
	
	private int reconnectMaxNum = 1;

	public static class VideoState {
	}

	public interface OnVideoStateChangeListener {
		/**
		 * @param state
		 * @param message 当state为视频错误时错误信息
		 */
		void onStateChange(int state, String message);
	}

	public interface OnPreparedListener {
		/**
		 * 当视频第一次准备就绪
		 * 
		 * @param duration
		 *            视频播放总时间
		 */
		void onPrepared(int duration);
	}

	public interface OnSeekListener {
		/**
		 * 当seek完成
		 */
		void onSeekCompleted();
	}

	public MtVideoView(Context context) {
		this(context, null);
	}


	public MtVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MtVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
		player.setOnCompletionListener(this);
	}

	private void dispatchState(int state, String message) {
		currentState = state;
		if (stateChangeListener != null) {
			stateChangeListener.onStateChange(state, message);
		}
	}

	/**
	 * setCurrentState
	 * 
	 * @param state
	 *            the current video state
	 * @see VideoState
	 */
	final void setCurrentState(int state) {
		dispatchState(state, "");
	}

	/**
	 * 开始播放指定URI的视频
	 * 
	 * @param uri
	 *            视频地址
	 */
	private void setVideoUri(Uri uri) {
		// Reloads when the URI differs, or when the state is 0 (completed), 4 (stopped) or 3
		// (error), so the same URI can be replayed after it ends or fails; otherwise a repeated
		// call during playback is ignored.
		if (videoUri == null || videoUri.compareTo(uri) != 0 || currentState == 0 ||
			currentState == 4 || currentState == 3) {	
			videoUri = uri;

			// 开始加载视频
			LogUtils.log(LogUtils.TAG, "开始加载视频:" + uri.getPath());
			
			player.setVideoURI(uri);
			play();
		}
	}

	public void destroy() {
		stateChangeListener = null;
		onPreparedListener = null;
		seekListener = null;
		
		// Stop runs while the listeners are already null, so the final state 4 reaches no
		// listener.
		stop();
		
		videoUri = null;
		
		if (player != null) {
			player.setOnPreparedListener(null);
			player.setOnInfoListener(null);
			player.setOnSeekCompleteListener(null);
			player.setOnErrorListener(null);
			
			removeView(player);
			player = null;
		}
		
		// Detaches this view from the container given to setContainer, undoing the addView done
		// there.
		if (container != null) {
			container.removeView(this);
			container = null;
		}
	}

	/**
	 * 获取视频当前播放位置，加上开始播放偏移
	 */
	public int getCurrentPosition() {
		try {
			if (player != null) {
				int currentPosition = player.getCurrentPosition();
				return startOffset + currentPosition;
			}
		} catch (Exception e) {
			ZalreRexLogger.e(null, e);
			return startOffset;
		}
		return startOffset;
	}

	public int getCurrentState() {
		return currentState;
	}
	
	/**
	 * 播放速度
	 * @return
	 */
	public float getSpeed() {
		if(player != null){
			return player.getSpeed();
		}
		return 1;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * Builds the player and buffering indicator and wires the listeners; it runs from the
	 * constructor, so player is non-null until destroy().
	 */
	public void initVideoView() {
		player = new TFVideoView(getContext());
		player.setReconnectMaxNum(reconnectMaxNum);
		player.setAutoPlay(true);
		player.setIsLive(MtConfig.playType == 1);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		player.setLayoutParams(layoutParams);
		// Publishes the player's default buffer length through the shared MtConfig.
		MtConfig.currentBuffertime = player.getBufferTimer();	//默认缓冲长度
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START: // 缓冲开始
					ZalreRexLogger.i("缓冲开始");
					MtConfig.bufferNum++;
					setCurrentState(5); // 缓冲中
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
					ZalreRexLogger.i("缓冲结束");
					setCurrentState(1); // 播放中
					break;
				}
				// Returning false leaves the info event unhandled, so the player's own handling
				// still runs.
				return false;
			}
		});

		player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
			 
			@Override
			public void onSeekComplete(IMediaPlayer mp) {
				setCurrentState(1); // 播放中
				if (null != seekListener) {
					seekListener.onSeekCompleted();
				}
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				performPlayError();
				// Returning true marks the error as handled here, after the video is stopped and
				// state 3 is sent.
				return true;
			}
		});
		addView(player);
		progressBar = new ProgressBar(getContext());
		LayoutParams lp = new LayoutParams(DensityUtils.dip2px(getContext(), MtConfig.bufferingIndicatorWidth), DensityUtils.dip2px(getContext(), MtConfig.bufferingIndicatorHeight));
		lp.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(lp);
		player.setMediaBufferingIndicator(progressBar);
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(IMediaPlayer mp) {
				ZalreRexLogger.i("开始播放视频");
				// The duration is only read when a listener exists.
				if (onPreparedListener != null) {
					int duration = player.getDuration();
					onPreparedListener.onPrepared(duration);
				}
			}
		});
		// Added after the player so the indicator draws on top of the video.
		addView(progressBar);
		setBackgroundColor(0xFF000000); // 默认背景为黑色
	}

	/**
	 * 视频是否正在播放
	 */
	public boolean isVideoPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		setCurrentState(0); // 播放完成
	}

	public void pause() {
		if (player != null) {
			player.pause();
			setCurrentState(2); // 暂停
		}
	}

	/**
	 * Always dispatches state 3 with the path, even when the player is already gone.
	 */
	public void performPlayError() {
		if (player != null) {
			player.stopVideo();
		}
		dispatchState(3, "can not play video url : " + videoPath); // 播放错误
	}

	/**
	 * 开始播放视频
	 */
	public void play() {
		if (player != null) {
			player.start();
			setCurrentState(1); // 播放中
		}
	}

	public void reloadVideoPath(String path) {
		videoUri = null;
		setVideoPath(path);
	}

	public void resume() {
		// Does nothing until a URI has been loaded, and after destroy() or reloadVideoPath with an
		// empty path.
		if (videoUri != null) {
			player.setVideoURI(videoUri);
			play();
		}
	}

	/**
	 * 滚动到seekTime位置
	 * 
	 * @param seekTime
	 *            视频的时间位置
	 */
	public void seekTo(int seekTime) {
		if(player != null){
			player.seekTo(seekTime);
			// Only a playing video moves to state 5; a paused one keeps its state until
			// onSeekComplete sets 1.
			if (player.isPlaying()) {
				setCurrentState(5); // 缓冲中
			}
		}
	}

	public void seekToByOffset(int seekTime) {
		if (player != null) {
			// Turns a timeline time into a player time and clamps to 0, e.g. 35000 with offset
			// 30000 seeks to 5000, and 20000 seeks to 0.
			seekTime = Math.max((seekTime - startOffset), 0);
			seekTo(seekTime);
		}
	}
	
	public void setContainer(ViewGroup container) {
		if(container == null){
			return;
		}
		this.container = container;
		// The view is added to the container, so it must not already have a parent.
		container.addView(this);
	}

	/**
	 * 是否静音
	 * 
	 * @param mute
	 */
	public void setMute(boolean mute) {
		float volume = mute ? 0 : 1f;
		setVolume(volume, volume);
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnSeekListener(OnSeekListener seekListener) {
		this.seekListener = seekListener;
	}

	public void setOnVideoStateChangeListener(OnVideoStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	/**
	 * 设置视频播放速度
	 * @param speed
	 */
	public void setSpeed(float speed){
		if(player != null){
			player.setSpeed(speed);
		}
	}

	/**
	 * @param startOffset
	 *            the startOffset to set
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	
	public void setVideoConnectListener(VideoConnectListener videoListener) {
	}
	
	/**
	 * 设置视频加载地址
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		// The path is stored even when empty; an empty path loads nothing.
		this.videoPath = path;
		if (TextUtils.isEmpty(videoPath)) {
			return;
		}
		Uri uri = Uri.parse(videoPath);
		setVideoUri(uri);
	}

	@Override
	public void setVisibility(int visibility) {
		// GONE is turned into INVISIBLE so the view keeps its layout size while hidden.
		super.setVisibility(visibility == View.GONE ? View.INVISIBLE : visibility);
	}

	/**
	 * 设置声音大小
	 * 
	 * @param leftVolume
	 *            0~1.0
	 * @param rightVolume
	 *            0~1.0
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null) {
			player.setChannelVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Only a view that is not already completed (0) or stopped (4) stops the player and dispatches
	 * state 4, so repeated calls send no duplicate event.
	 */
	public void stop() {
		// 已播放完成或已停止时不再处理
		if (currentState != 0
				&& currentState != 4) {
			if (player != null) {
				player.stopVideo();
			}
			setCurrentState(4); // 停止
		}
	}
}
