package com.pv.TMS.service;

final class DeviceRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	DeviceRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshDevices result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshDevices();
		owner.statusCode = owner.refreshStatus();
	}
}
