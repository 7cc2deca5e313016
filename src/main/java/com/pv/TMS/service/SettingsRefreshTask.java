package com.pv.TMS.service;

final class SettingsRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	SettingsRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshSettings result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshSettings();
		owner.statusCode = owner.refreshStatus();
	}
}
