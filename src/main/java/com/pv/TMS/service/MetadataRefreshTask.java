package com.pv.TMS.service;

final class MetadataRefreshTask implements Runnable
{
	final TwonkyMobileService owner;
	
	MetadataRefreshTask(TwonkyMobileService tms)
	{
		owner = tms;
	}

	/**
	 * statusCode keeps only the refreshStatus result, because the refreshMetadata result is
	 * overwritten.
	 */
	public final void run()
	{
		owner.statusCode = owner.refreshMetadata();
		owner.statusCode = owner.refreshStatus();
	}
}
