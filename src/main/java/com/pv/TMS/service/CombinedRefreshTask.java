package com.pv.TMS.service;

final class CombinedRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	CombinedRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshAll result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshAll();
		owner.statusCode = owner.refreshStatus();
	}
}
