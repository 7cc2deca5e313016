package com.pv.TMS.service;

final class ItemRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ItemRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * Stores the refreshStatus result in the service's shared statusCode.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshStatus();	
	}
}
