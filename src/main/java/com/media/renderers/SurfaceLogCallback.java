/*
 * Registered by LocalVideoRenderer on its surface holder. Each callback only builds a text
 * description of the holder, plus the format and size for changes, and takes no action on the
 * renderer or its player.
 */
package com.media.renderers;

import android.view.SurfaceHolder;

final class SurfaceLogCallback implements SurfaceHolder.Callback
{
	final LocalVideoRenderer owner;

	SurfaceLogCallback(LocalVideoRenderer parent)
	{
		super();
		this.owner = parent;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder sh, final int f, final int w, final int h)
	{
	    final String dbgLine = "surfaceChanged: " + "holder=" + sh.toString() + ", f=" + f + ", " + "[w,h]=[" + w + "," + h + "]";
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder sh)
	{
	    final String dbgLine = "surfaceDestroyed, holder=" + sh.toString();
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder sh)
	{
	    final String dbgLine = "surfaceCreated, holder=" + sh.toString();
	}

}
