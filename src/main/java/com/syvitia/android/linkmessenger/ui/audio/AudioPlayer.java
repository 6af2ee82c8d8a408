/*
 * Plays one audio file at a time through a shared MediaPlayer, with togglePlay choosing whether to
 * start, switch or stop for a given path. play creates, prepares and starts a fresh player for
 * filePath, and stop releases it and clears filePath. The listener is told of stops made through
 * togglePlay and of playback reaching its end.
 */
package com.syvitia.android.linkmessenger.ui.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
	/**
	 * Created lazily with double-checked locking, so every caller of getInstance shares one
	 * player.
	 */
	private static AudioPlayer instance = null;
	private MediaPlayer mediaPlayer = null;
	public String filePath;
	public PlaybackListener playbackListener;

	private AudioPlayer() {
	}

	public static AudioPlayer getInstance() {
		if (null == instance) {
			synchronized (AudioPlayer.class) {
				if (null == instance) {
					instance = new AudioPlayer();
				}
			}
		}
		return instance;
	}

	public final void togglePlay(String path) {
		// An empty path plays nothing and only reports the current file as stopped; that path may
		// be null.
		if (TextUtils.isEmpty(path)) {
			if (playbackListener != null) {
				playbackListener.onPlaybackStopped(filePath);
			}
			return;
		}

		if (TextUtils.isEmpty(filePath)) {
			filePath = path;
			play();
		} else if (!filePath.equals(path)) {
			// Saved first because stop sets filePath to null.
			String stoppedPath = filePath;
			stop();
			if (playbackListener != null) {
				playbackListener.onPlaybackStopped(stoppedPath);
			}
			filePath = path;
			play();
		} else if (filePath.equals(path)) {
			String stoppedPath = filePath;
			stop();
			if (playbackListener != null) {
				playbackListener.onPlaybackStopped(stoppedPath);
			}
		}
	}

	private void play() {
		try {
			final File file = new File(filePath);
			if (file.exists()) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(filePath);
					// prepare blocks until the file is ready to play.
					mediaPlayer.prepare();
					mediaPlayer.setLooping(false);
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public final void onCompletion(
										MediaPlayer mediaplayer) {
									// Reported before stop, which would set filePath to null.
									if (playbackListener != null) {
										playbackListener
												.onPlaybackStopped(filePath);
									}
									stop();
								}
							});
					mediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				filePath = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface PlaybackListener {
		void onPlaybackStopped(String filePath);
	}

}
