package com.pv.TMS.service;

final class ItemRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ItemRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * Stores the stopIfIdle result in the service's shared state.
	 */
	public final void run()
	{
		owner.state = owner.stopIfIdle();	
	}
}
