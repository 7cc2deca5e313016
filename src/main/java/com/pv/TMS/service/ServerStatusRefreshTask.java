package com.pv.TMS.service;

final class ServerStatusRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ServerStatusRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * Runs the status query off the caller's thread and stores its result in state.
	 */
	public final void run()
	{
		owner.state = owner.requestStop();
	}
}
