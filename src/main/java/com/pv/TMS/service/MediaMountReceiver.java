/*
 * Registers itself for storage mount and unmount broadcasts on file URIs and, on each one, asks
 * the app's service to handle a media change by starting it with an explicit-package intent.
 */
package com.pv.TMS.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pv.service.ServiceActions;

/************************************************************************
* Broadcast receiver for media mount and unmount events
***********************************************************************/
public class MediaMountReceiver  extends BroadcastReceiver
{
	/**
	 * Static, so the guard is shared across all instances of this class, not kept per receiver
	 * object.
	 */
	private static boolean registered = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String msg = "onReceive " + intent.getAction();
		Intent startSvc = new Intent(ServiceActions.mediaChange(context));
		// Service intents name their package (required from API 21).
		startSvc.setPackage(context.getPackageName());
		ComponentName comp = context.startService(startSvc);
		if (comp != null)
		{
			msg = "startService" + comp.flattenToString();
		}
	}

	public final void register(Context context)
	{
		if (!registered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Mount broadcasts carry a file URI, so a filter without this scheme would match none
			// of them.
			filter.addDataScheme("file");

			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	public final void unregister(Context context)
	{
		if (registered)
		{
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}
