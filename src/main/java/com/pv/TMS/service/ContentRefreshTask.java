package com.pv.TMS.service;

final class ContentRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ContentRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the onMediaChanged result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.onMediaChanged();
		owner.state = owner.stopIfIdle();
	}
}
