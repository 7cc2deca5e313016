package com.pv.TMS.service;

final class DeviceRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	DeviceRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * state keeps only the stopIfIdle result, because the onWifiLossTimeout result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.state = owner.onWifiLossTimeout();
		owner.state = owner.stopIfIdle();
	}
}
