package com.pv.stubs.nmc;

/**
 * Stand-in for one DLNA media renderer as the native control point (libnmc-jni) sees it: its
 * description properties and its AVTransport/RenderingControl actions. Transport states are the
 * control point's: 0 stopped, 1 playing, 2 transitioning, 3 paused, 6 no media. Actions return 0 on
 * success or a native error code.
 */
abstract class DmrDevice {
	final String bookmark;

	DmrDevice(String bookmark) {
		this.bookmark = bookmark;
	}

	/** A description property (friendlyName, modelName, isLocalDevice, ...), or null. */
	abstract String property(String name);

	abstract int setItem(String url, String metadata);

	abstract int play();

	abstract int pause(boolean pause);

	abstract int stop();

	abstract int seek(long ms);

	abstract int state();

	abstract long positionMs();

	abstract long durationMs();

	abstract int volume();

	abstract int setVolume(int percent);
}
