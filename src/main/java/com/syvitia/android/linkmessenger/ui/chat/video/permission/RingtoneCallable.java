/*
 * Plays a raw sound resource as a looping ringtone on the presenter's shared MediaPlayer from a
 * background task. The presenter starts it in setStatusFlags and stops it with stopStatusTimer,
 * which drops the player only while it is playing.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.concurrent.Callable;

/**
 * 获取资源文件+播放
 */
final class RingtoneCallable implements Callable {
    final VoipCallPresenter presenter;
    boolean loop;
    boolean useMusic;
    int     rawResId;

    RingtoneCallable(VoipCallPresenter voipcallpresenter, int i, boolean flag, boolean flag1) {
        presenter = voipcallpresenter;
        rawResId = i;
        useMusic = flag;
        loop = true;
    }

    @Override
    public Object call()
            throws Exception {
        return openAndPlay();
    }

    private Void openAndPlay() throws Exception {
        // A player left by an earlier call is reused instead of replaced.
        if (presenter.mediaPlayer == null) {
            presenter.mediaPlayer = new MediaPlayer();
        }
        //战备播放的流
        AssetFileDescriptor fileDescriptor = presenter.getContext().getResources().openRawResourceFd(this.rawResId);
        try {
            presenter.mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
            fileDescriptor.close();

            if (useMusic) {
                presenter.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                presenter.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            presenter.mediaPlayer.setVolume(1, 1);
            presenter.mediaPlayer.setLooping(true);
            // prepare() blocks until the source is ready, so it runs on the Task background
            // thread. Any failure in this block is printed, and the task still returns null.
            presenter.mediaPlayer.prepare();
            presenter.mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
