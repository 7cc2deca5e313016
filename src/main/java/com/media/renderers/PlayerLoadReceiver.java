/*
 * Receives the loader service's result on the handler it was given. When the bundle reports
 * success, it creates a LocalVideoRenderer on its RoutingRenderer and drops it again if the native
 * player was not created, then stops the loader service.
 */
package com.media.renderers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

final class PlayerLoadReceiver extends ResultReceiver
{
	PlayerLoadReceiver(final RoutingRenderer renderer, final Handler handler)
	{
		super(handler);
		this.owner = renderer;
	}

	final RoutingRenderer owner;

	@Override
	protected final void onReceiveResult(int resultCode, Bundle resultData)
	{
		// A missing key or a failure result leaves pcsRenderer null, so playlists keep going to
		// the default renderer.
		if (resultData != null && resultData.containsKey("PVPCS Loading Results"))
		{
			boolean success = resultData.getBoolean("PVPCS Loading Results");
			if (success)
			{
				owner.pcsRenderer = new LocalVideoRenderer(owner.context);
				if (owner.pcsRenderer == null)
				{
					Log.e(RoutingRenderer.TAG, "PCSVideoPlayer creation failed");
				}else if (!owner.pcsRenderer.isPlayerCreated())
				{
					Log.e(RoutingRenderer.TAG, "PCSVideoPlayer (native) creation failed");
					owner.pcsRenderer = null;
				}
				Intent loaderIntent = new Intent(owner.context, PCSLoaderService.class);
				owner.context.stopService(loaderIntent);
			}
		}
	}
}
