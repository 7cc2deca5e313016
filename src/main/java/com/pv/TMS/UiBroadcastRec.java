/*
 * Looks up each received broadcast's action in a map of integer handler codes, with separate
 * branches for actions that have no entry.
 */
package com.pv.TMS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class UiBroadcastRec extends BroadcastReceiver
{
	HashMap actionHandlers = new HashMap();
	@Override
	public void onReceive(Context context, Intent intent)
	{	
		String action = intent.getAction();
		// Map values must be Integers, or this cast throws.
		Integer handler = (Integer) actionHandlers.get(action);

		if (handler == null)
		{
			String msg = "Unhandled broadcast message received: " + action;
		}
		else
		{
			int handlerVal = handler.intValue();
			Bundle extras = intent.getExtras();
		}
	}	
}
