package com.pv.TMS.service;

public final class ScanState
{
	final TwonkyMobileService owner;

	boolean confirmed;
	String scanId;
	String scanStatus;
	String scanName;

	/**
	 * Defaults to not confirmed, with every string field set to "0".
	 */
	public ScanState(TwonkyMobileService tms)
	{
		owner = tms;
		confirmed = false;
		scanId = "0";
		scanStatus = "0";
		scanName = "0";
	}
}
