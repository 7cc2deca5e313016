package com.pv.TMS.service;

final class CombinedRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	CombinedRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the onLanguageChanged result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.onLanguageChanged();
		owner.state = owner.stopIfIdle();
	}
}
