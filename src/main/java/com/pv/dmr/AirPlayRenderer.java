package com.pv.dmr;

/**
 * Receives the playback events an AirPlay device reports on its event channel (see
 * {@link EventMonitor}).
 */
interface AirPlayRenderer {
	/** The device reported an error for the current item. */
	void onMediaError();

	/** The device changed state: 2 loading, 1 playing, 3 paused, 0 stopped. */
	void onMediaComplete(int state);
}
