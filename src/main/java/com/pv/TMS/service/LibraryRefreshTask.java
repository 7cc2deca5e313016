package com.pv.TMS.service;

final class LibraryRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	LibraryRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the startServer result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.startServer();
		owner.state = owner.stopIfIdle();
	}
}
