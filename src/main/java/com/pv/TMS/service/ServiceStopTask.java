package com.pv.TMS.service;

final class ServiceStopTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ServiceStopTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * The status is refreshed only after rescan returns, and its result is the one stored.
	 */
	public final void run()
	{
		owner.rescan();
		owner.state = owner.stopIfIdle();
	}
}
