package com.pv.TMS.service;

final class ServerStatusRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ServerStatusRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * Runs the stop request that ACTION_STOP_TMS asks for off the caller's thread and stores the
	 * state it returns.
	 */
	public final void run()
	{
		owner.state = owner.requestStop();
	}
}
