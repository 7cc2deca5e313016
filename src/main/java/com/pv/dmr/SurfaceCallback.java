/*
 * Ties the surface lifecycle to the renderer's shared flags. Creation records the holder and sets
 * surfaceReady, creation or a change runs a deferred start, and destruction clears both fields and
 * calls onRelease.
 */
package com.pv.dmr;

import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The Class SurfaceCallback.
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
	final MediaRendererPlayer owner;

	SurfaceCallback(MediaRendererPlayer owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public final void surfaceChanged(
			SurfaceHolder surfaceholder, 
			int format, 
			int w, 
			int h) {
		Log.i(MediaRendererPlayer.TAG, "surfaceChanged: width/height=" + w + "/" + h);
		Log.i(MediaRendererPlayer.TAG, "surfaceChanged: mIsPrepared=" + this.owner.prepared);
		// startPlayback clears startPending, so whichever of surfaceCreated and surfaceChanged
		// runs first starts playback and the other does nothing.
		if (this.owner.startPending) {
			Log.i(MediaRendererPlayer.TAG, "surfaceChanged: start");
			this.owner.startPlayback();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		this.owner.surfaceHolder = surfaceholder;
		this.owner.surfaceReady = true;
		if (this.owner.startPending) {
			Log.i(MediaRendererPlayer.TAG, "surfaceCreated: start");
			this.owner.startPlayback();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		this.owner.surfaceHolder = null;
		this.owner.surfaceReady = false;
		// Losing the surface releases the player state, so a new play() is needed once a surface
		// returns.
		this.owner.onRelease();	
	}
}
