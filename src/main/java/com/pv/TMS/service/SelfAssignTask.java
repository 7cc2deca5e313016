package com.pv.TMS.service;

final class SelfAssignTask implements Runnable
{
	final TwonkyMobileService owner;
	
	SelfAssignTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * When run finishes, state holds the stopIfIdle result.
	 */
	public final void run()
	{
		owner.state = owner.state;
		owner.state = owner.stopIfIdle();
	}
}
