/*
 * Plays one audio file at a time from a shared singleton, with filePath holding the path currently
 * playing. playFile toggles: the first path starts playing, a different path stops the current one
 * and starts the new one, and the same path stops it. The listener receives the path that stopped,
 * whether stopped by the user or at completion.
 */
package com.syvitia.android.linkmessenger.ui.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class SoundPlayer {

    private static SoundPlayer instance;
    public String filePath;
    private MediaPlayer mediaPlayer;
    public PlayChangeListener listener;

    private SoundPlayer() {
    }

    /**
     * Lazily creates the single shared instance, checking again inside the lock so concurrent
     * first calls create only one.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when the file does not exist; each successful call creates a new MediaPlayer
     * that stop later releases.
     */
    private void play() {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);// 设置数据源
                    mediaPlayer.prepare();// 准备
                    mediaPlayer.setLooping(false);
                    // At the natural end, the listener gets the finished path before stop clears
                    // filePath.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (listener != null) {
                                listener.onPlayChanged(filePath);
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

    /**
     * Stops and releases the player and clears filePath, but only when a player exists.
     */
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

    /**
     * Examples: with "a" playing, playFile("b") stops "a", reports "a" and plays "b", while
     * playFile("a") stops "a" and reports it. An empty path only reports the current filePath.
     */
    public final void playFile(String mPath) {
        if (TextUtils.isEmpty(mPath)) {
            if (listener != null) {
                listener.onPlayChanged(filePath);
            }
            return;
        } else if (TextUtils.isEmpty(filePath)) {
            filePath = mPath;
            play();
            return;
        } else {
            if (!filePath.equals(mPath)) {
                // Copied first because stop sets filePath to null.
                String stoppedPath = filePath;
                stop();
                if (listener != null) {
                    listener.onPlayChanged(stoppedPath);
                }
                filePath = mPath;
                play();
                return;
            }
        }
        // Reached only when filePath already equals mPath, since every other case returns above.
        if (filePath.equals(mPath)) {
            String stoppedPath = filePath;
            stop();
            if (listener != null) {
                listener.onPlayChanged(stoppedPath);
            }
        }
    }

    public interface PlayChangeListener {
        void onPlayChanged(String path);
    }
}
