package com.pv.TMS.service;

public final class ScanState
{
	final TwonkyMobileService owner;

	boolean updating;
	String music;
	String pictures;
	String videos;

	/**
	 * Defaults to not updating, with every string field set to "0".
	 */
	public ScanState(TwonkyMobileService tms)
	{
		owner = tms;
		updating = false;
		music = "0";
		pictures = "0";
		videos = "0";
	}
}
