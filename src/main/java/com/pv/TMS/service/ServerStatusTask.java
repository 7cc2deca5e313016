package com.pv.TMS.service;

final class ServerStatusTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ServerStatusTask(TwonkyMobileService tms)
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
