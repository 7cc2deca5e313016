package com.pv.TMS.service;

final class ReloadTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ReloadTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * The status is refreshed only after startAutomaticScanMonitor returns, and its result is the one stored.
	 */
	public final void run()
	{
		owner.startAutomaticScanMonitor();
		owner.state = owner.stopIfIdle();
	}
}
