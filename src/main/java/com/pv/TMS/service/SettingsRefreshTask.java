package com.pv.TMS.service;

final class SettingsRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	SettingsRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the restartServer result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.restartServer();
		owner.state = owner.stopIfIdle();
	}
}
