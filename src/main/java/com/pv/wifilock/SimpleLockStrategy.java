/*
 * Wraps a plain Wi-Fi lock behind LockStrategy and null-checks it before acquire and release.
 */
package com.pv.wifilock;

import android.content.Context;
import android.net.wifi.WifiManager;

/** Invokes WifiManager.WifiLock methods */
public final class SimpleLockStrategy implements LockStrategy {
	private WifiManager.WifiLock lock = null;

	public SimpleLockStrategy(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.lock = wm.createWifiLock("WifiLockSimple");
		// Not reference counted, so a single release undoes any number of earlier acquires.
		this.lock.setReferenceCounted(false);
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
