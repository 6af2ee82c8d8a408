/*
 * Base Runnable for pool tasks that records its creation time and logs when constructed.
 */
package com.syvitia.im.core.thread;

import com.syvitia.logging.Logger;

public abstract class BaseThread implements Runnable {
	private final String TAG = "BaseThread";

	protected long startTime;

	public BaseThread() {
		startTime = System.currentTimeMillis();
		Logger.info(TAG, TAG);
	}
}
