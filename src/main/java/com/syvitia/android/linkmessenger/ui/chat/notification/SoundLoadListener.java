/*
 * Plays a SoundPool sample once, at full volume and normal rate, as soon as loading completes,
 * whatever the reported status.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

import android.media.SoundPool;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final float volume;
	final NotificationHelper helper;

	SoundLoadListener(final NotificationHelper helper, final float volume) {
		this.helper = helper;
		this.volume = volume;
	}

	@Override
	public void onLoadComplete(final SoundPool soundPool, final int sampleId,
			final int status) {
		soundPool.play(sampleId, 1, 1, 0, 0, 1);
	}
}
