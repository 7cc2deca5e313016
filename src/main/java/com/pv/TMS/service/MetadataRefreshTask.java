package com.pv.TMS.service;

final class MetadataRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	MetadataRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the onWifiChanged result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.onWifiChanged();
		owner.state = owner.stopIfIdle();
	}
}
