package com.pv.TMS.service;

final class ServerStatusTask implements Runnable
{
	final TwonkyMobileService owner;
	
	ServerStatusTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * Stops the server off the caller's thread when memory runs low, and stores the state the stop
	 * request returns.
	 */
	public final void run()
	{
		owner.state = owner.requestStop();
	}
}
