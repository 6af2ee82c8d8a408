/*
 * Do-nothing base for location callbacks: per-user info with timestamp, nickname, device and
 * flags, a done signal, and a per-user result code.
 */
package com.syvitia.im.core.storage.location;

import com.syvitia.im.core.storage.Callback;

public class LocationAdapter  implements Callback {
	public void onLocationInfo(final long timestamp, final String username,
			final int misc, final String nickname, final String device,
			final long flag) {
	}

	public void onLocationDone() {
	}

	public void onLocationResult(final int errCode, final String username) {
	}
}
