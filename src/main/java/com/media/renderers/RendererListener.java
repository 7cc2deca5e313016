/*
 * Receives error codes, state changes, autoplay requests, video size changes and seek requests.
 */
package com.media.renderers;

public interface RendererListener {
	void onError(int nUpn);
	void onStateChanged(PlayerState state, int nUpn);
	void onAutoPlay(boolean force);
	void onVideoSizeChanged(int width, int height);
	void onSeekRequested(int time);
}
