/*
 * Defines the playback operations of a media renderer: opening and controlling a video, volume,
 * position and duration queries, state reporting, and a single listener for events.
 */
package com.media.renderers;

import android.view.SurfaceHolder;

public interface Renderer {
	void release();
	void setSurface(SurfaceHolder surface);
	String getName();

	boolean openVideo(String itemURI, boolean b, String prevURI,
                       int position);

	int getVideoWidth();
	int getVideoHeight();
	int getCurrentPosition();

	int getDuration();
	int getVolume();
	void setVolume(int vol);
	void seekTo(int msec);

	void play();
	void pause();
	void resume();
	void stop();
	void reset();

	PlayerState getState();

	/** Empties the renderer's queue; a local renderer is reset. */
	void clear();

	void setListener(RendererListener listener);
	void clearListener(RendererListener listener);
}
