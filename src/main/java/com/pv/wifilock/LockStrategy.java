package com.pv.wifilock;

/** Uniform facade for the two alternative WifiLock strategies
 *  available */
public interface LockStrategy {

	void acquire();

	void release();
}
