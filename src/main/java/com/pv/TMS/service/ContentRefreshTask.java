package com.pv.TMS.service;

final class ContentRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ContentRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshContent result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshContent();
		owner.statusCode = owner.refreshStatus();
	}
}
