/*
 * Plays a muted video onto a TextureView from an http URL, an android_asset path or another URI,
 * creating the MediaPlayer lazily once the view's surface is available. setLooping stores the loop
 * choice and registers this object as the surface listener, so it has to be called before anything
 * can play. onSurfaceTextureAvailable builds the player and prepares it: asynchronously for remote
 * sources, synchronously otherwise. onPrepared then mutes and starts it. When the surface is
 * destroyed, playback pauses and the Surface is released, and a later surface reattaches the
 * existing player.
 */
package com.seltezo.selfie.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.cydelor.common.utils.LogUtil2;

import java.io.IOException;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
									MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {
	private static final String TAG = "SimpleVideoPlayer";  
	private Context context;
	private MediaPlayer player;
	private boolean remote = false;
	private boolean prepared = false;
	private boolean looping = false;
	private boolean sizeKnown = false;
	private String source;
	private TextureView textureView;
	private Surface videoSurface;

	public VideoPlayer(Context context, TextureView textureView, String assetPath) {
		this.context = context;
		this.textureView = textureView;
		source = assetPath;
		// Any source starting with http counts as remote and is prepared asynchronously.
		remote = !TextUtils.isEmpty(source) && source.startsWith("http");
	}
	
	/**
	 * The listener is registered only here, through setLooping.
	 */
	private void bindSurfaceListener() {
		textureView.setSurfaceTextureListener(this);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback restarts only if the player still reports looping.
		if (player != null && player.isLooping()) {
			startPlayback();
		}
	}
	
	public void setLooping(boolean loop) {
		this.looping = loop;
		bindSurfaceListener();
	}
	
	public void startPlayback() {
		if (player != null && prepared && !player.isPlaying()) {
			player.start();
		}
	}
	
	/**
	 * Pauses and rewinds to the beginning, so the next start plays from the top.
	 */
	public void pausePlayback() {
		if (player != null) {
			player.pause();
			player.seekTo(0);
		}
	}
	
	/**
	 * Stops first if playing, then releases the player and clears the reference so later calls see
	 * null.
	 */
	public void releasePlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	public void mute() {
		if (player != null) {
			player.setVolume(0, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil2.d(TAG, "视频播放出错");
		// Clears prepared and releases the player. Returning false lets MediaPlayer call
		// onCompletion, which finds player null and does nothing.
		prepared = false;
		releasePlayer();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The stored looping value is applied again before muting and starting.
		prepared = true;
		if (player != null) {
			player.setLooping(looping);
		}
		mute();
		startPlayback();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogUtil2.v(TAG, "onVideoSizeChanged  width " + width + " height " + height);
		if (!sizeKnown) {
			sizeKnown = true;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		LogUtil2.v(TAG, "onSurfaceTextureAvailable ");
		if (player == null) {
			prepared = false;
			player = new MediaPlayer();
			player.setLooping(looping);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setOnErrorListener(this);
			try {
				videoSurface = new Surface(surface);
				player.setSurface(videoSurface);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				if (remote) {
					player.setDataSource(context, Uri.parse(source));
					player.prepareAsync();
				} else {
					if (source.contains("android_asset/")) {
						int index = source.indexOf("android_asset/");
						String assetPath = source.substring(index + 14, source.length());
						LogUtil2.d(TAG, assetPath);
						AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
						try {
							player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						} finally {
							// The descriptor is closed after setDataSource whether or not that
							// call succeeded.
							afd.close();
						}
					} else {
						player.setDataSource(context, Uri.parse(source));
					}
					player.prepare();
				}
			} catch (IOException e) {
				LogUtil2.d(TAG, "视频初始化解析出错");
				e.printStackTrace();
			}
		} else {
			// A player kept from an earlier surface is attached to the new one, started directly
			// and marked prepared again.
			try {
				videoSurface = new Surface(surface);
				player.setSurface(videoSurface);
				player.start();
				prepared = true;
			} catch (Exception e) {
				LogUtil2.d(TAG, "视频解析出错");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		LogUtil2.v(TAG, "onSurfaceTextureDestroyed ");
		// Pauses but keeps the player so that a new surface can resume it. prepared is cleared, so
		// startPlayback does nothing until then.
		prepared = false;
		if (player != null) {
			player.pause();
		}
		if (videoSurface != null) {
			videoSurface.release();
			videoSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
