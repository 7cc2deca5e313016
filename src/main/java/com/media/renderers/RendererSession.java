/*
 * Declares a playback session with surface binding, Observer registration, opening a source,
 * transport and navigation controls, and queries for status, title, URI, progress, length, count
 * and playback flags.
 */
package com.media.renderers;

import android.view.SurfaceHolder;

import java.util.Observer;

public interface RendererSession {
	void setSurface(SurfaceHolder surface);
	void addObserver2(Observer observer);
	void removeObserver(Observer observer);
	void openSource(String path, String prevString, String s1, int width);
	MediaItem getStatus();
	String getTitle();
	void setVolumeLevel(int i);
	String getUri();
	boolean isReady();
	void clearSession();
	void stopSession();
	void resetSession();
	void start2();
	void next();
	void previous();
	void setPosition(int i);
	int getProgress();
	int getLength();
	int getCount();
	boolean isPlaying();
	boolean isBuffering();
	boolean isLoaded();
	boolean isPaused();
}
