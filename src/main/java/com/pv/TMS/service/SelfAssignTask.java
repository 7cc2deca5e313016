package com.pv.TMS.service;

final class SelfAssignTask implements Runnable
{
	final TwonkyMobileService owner;
	
	SelfAssignTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * When run finishes, statusCode holds the refreshStatus result.
	 */
	public final void run()
	{
		owner.statusCode = owner.statusCode;
		owner.statusCode = owner.refreshStatus();
	}
}
