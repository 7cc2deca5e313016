/*
 * Wraps a Wi-Fi multicast lock behind LockStrategy and null-checks the lock before each acquire
 * and release.
 */
package com.pv.wifilock;

import android.content.Context;
import android.net.wifi.WifiManager;

/** Invokes WifiManager.MulticastLock methods */
public final class MulticastLockStrategy implements LockStrategy {
	private WifiManager.MulticastLock lock = null;

	public MulticastLockStrategy(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.lock = wm.createMulticastLock("WifiLockMulti");
		// Reference counting means each acquire needs its own release; releasing more often than
		// acquiring throws.
		this.lock.setReferenceCounted(true);
	}

	@Override
	public final void acquire() {
		if (this.lock != null) {
			this.lock.acquire();
		}
	}

	@Override
	public final void release() {
		if (this.lock != null) {
			this.lock.release();
		}
	}
}
