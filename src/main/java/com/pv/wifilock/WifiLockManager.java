package com.pv.wifilock;

import android.content.Context;
import android.os.Build;

/** Holds a Wi-Fi lock between acquire() and release(). 
 *  A multicast lock is used on API level 4 and above, a simple Wi-Fi lock otherwise. 
 * */
public final class WifiLockManager {

	static LockStrategy lock = null;

	public static void init(Context context) {

		if (lock == null) {
			if (Integer.parseInt(Build.VERSION.SDK) >= 4) {
				lock = new MulticastLockStrategy(context);
			} else {
				lock = new SimpleLockStrategy(context);
			}
		}
	}

	/** Acquires the lock, if init() has been called. 
	 * Must be followed by release() once the network connection activity is over. 
	 */
	public static void acquire() {
		if (lock != null) {
			lock.acquire();
		}
	}

	/** Releases the lock, if init() has been called. 
	 * Must be called when network connection activity is over. 
	 */
	public static void release() {
		if (lock != null) {
			lock.release();
		}
	}

}
