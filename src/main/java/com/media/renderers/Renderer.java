package com.media.renderers;

import android.view.SurfaceHolder;

/**
 * Control surface for one playback target. Positions, durations and seek offsets are in
 * milliseconds.
 */
public interface Renderer {
	void release();
	void setSurface(SurfaceHolder surface);
	String getName();

	boolean openVideo2(String itemURI, boolean b, String prevURI,
                       int position);

	int getVideoWidth();
	int getVideoHeight();
	int getCurrentPosition2();

	int getDuration2();
	int getVolume2();
	void setVolume2(int vol);
	void seekTo2(int msec);

	void play2();
	void pause2();
	void resume2();
	void stop3();
	void reset2();

	PlayerState getState2();

	void setListener(RendererListener listener);
	void clearListener(RendererListener listener);
}
