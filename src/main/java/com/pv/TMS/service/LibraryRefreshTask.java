package com.pv.TMS.service;

final class LibraryRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	LibraryRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshLibrary result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshLibrary();
		owner.statusCode = owner.refreshStatus();
	}
}
