/*
 * Routes a share-settings intent, on whatever thread runs it, to the owner callback matching its
 * action, comparing against action names built from the target service, and stores each result in
 * the target's state.
 */
package com.pv.TMS.service;

import android.content.Intent;
import android.os.Bundle;

import com.pv.service.ServiceActions;

public final class IntentDispatchTask implements Runnable
{
	final TwonkyMobileService owner;
	private TwonkyMobileService targetServer;
	private Intent intent;
	private Bundle extras;
	
	public IntentDispatchTask(TwonkyMobileService tms, TwonkyMobileService target, Intent intentObj)
	{
		owner = tms;
		targetServer = target;
		intent = intentObj;
		extras = intent.getExtras();
	}
	
	public final void run()
	{
		String action = intent.getAction();
		
		if (action.equals(ServiceActions.shareSettingsAvailable(targetServer)))
		{
			targetServer.state = owner.onShareSettingsAvailable(extras);
		}
		else if (action.equals(ServiceActions.shareSettingsCanceled(targetServer)))
		{
			targetServer.state = owner.onShareSettingsCanceled();
		}
		else if (action.equals(ServiceActions.shareSettingsError(targetServer)))
		{
			targetServer.state = owner.onShareSettingsError(extras);
		}
		else
		{
			String msg = "Unknown intent received: " + action;
		}

		// Runs after every branch, unknown actions too, so the stopIfIdle result replaces what the
		// branch stored.
		targetServer.state = owner.stopIfIdle();
	}
}
