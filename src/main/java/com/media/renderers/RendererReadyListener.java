/*
 * Once the renderer cursor is ready, looks up the embedded renderer's bookmark record and, if one
 * exists, sets the owner's remoteRenderer to an NmcRenderer built on it.
 */
package com.media.renderers;

import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.twonky.TmsCursorHelper;

final class RendererReadyListener implements CursorListener
{
	final RoutingRenderer owner;

	RendererReadyListener(final RoutingRenderer p_owner)
	{
		super();
		this.owner = p_owner;
	}

	@Override
	public final void onCursorError(final ImageCursor cursor, final Throwable err)
	{
		Log.e(RoutingRenderer.TAG, "onError: " + err.toString());
	}

	@Override
	public final void onCursorReady(final ImageCursor cursor)
	{
		Log.e(RoutingRenderer.TAG, "onReady");
		// A null record leaves remoteRenderer unset, so bookmark media opened later finds no
		// renderer.
		String rendererInfoRecord = TmsCursorHelper.findBookmark(cursor, "TwonkyVideoRenderer");
		if (rendererInfoRecord != null)
		{
			// Create remoteRenderer
			owner.remoteRenderer = new NmcRenderer(rendererInfoRecord, owner.twonkyRenderer);
		}else{
			Log.e(RoutingRenderer.TAG, "onReady: Still no local renderer found");
		}
	}
}
