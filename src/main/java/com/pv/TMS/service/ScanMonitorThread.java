package com.pv.TMS.service;

import android.util.Log;

/**
 * Optionally waits until a scan start is confirmed. It then polls until a reply is no longer
 * confirmed, which counts as scan completion.
 */
final class ScanMonitorThread extends Thread
{
	final TwonkyMobileService owner;

	ScanMonitorThread(TwonkyMobileService tms)
	{
		owner = tms;
	}

	public final void run()
	{
		try
		{
			// Failed status queries are counted across both phases
			int tries = 0;
			int duration;
			
			if (owner.confirmScanStart)
			{
				ScanState scanState = new ScanState(owner);
				scanState.confirmed = false;
				duration = 0;
				
				// Phase one ends on three failed queries, the start timeout, or confirmation.
				// Duration counts sleep time only.
				while (tries < 3 &&
					duration < TwonkyMobileService.scanStartTimeout && !scanState.confirmed)
				{
					duration += TwonkyMobileService.scanStartPollInterval;
					Thread.sleep(TwonkyMobileService.scanStartPollInterval);

					String state = owner.queryScanStatus(TwonkyMobileService.scanStatusQuery, TwonkyMobileService.scanStatusMode);
					if (state == null)
					{
						tries ++;
					}
					else
					{
						scanState = owner.parseScanState(state);
					}
				}
				if (!scanState.confirmed)
				{
					String msg = "Scan Monitor could not confirm scan start after " + duration;
					Log.w("TMS_SERV", msg);
				}
				else
				{
					String msg = "Scan Monitor confirmed scan start after " + duration;
				}
			}
			else
			{
				duration = 0;
				tries = 0;
			}
			
			// Three failed queries end monitoring without onScanComplete, and failures from phase
			// one count toward that limit.
			while (tries < 3)
			{
				String state = owner.queryScanStatus(TwonkyMobileService.scanStatusQuery, TwonkyMobileService.scanStatusMode);
				if (state == null)
				{
					tries ++;
				}
				else
				{
					ScanState scanState = owner.parseScanState(state);
			
					// A reply parsed as not confirmed is treated as the scan having finished.
					if (!scanState.confirmed)
					{
						String msg = "Scan Monitor scan complete after " + duration;
						owner.onScanComplete(scanState);
						return;
					}
					if(owner.scanPending)
					{
						owner.updateScanProgress();
						owner.notifyScanProgress();
					}
				}
				Thread.sleep(TwonkyMobileService.scanPollInterval);
				duration += TwonkyMobileService.scanPollInterval;
			}
		}
		catch (InterruptedException e)
		{
		}			

		// Interrupts and query failures end up here. finishScanMonitor runs unless the monitor was
		// already stopped.
		if (!owner.scanMonitorStopped)
		{
			owner.finishScanMonitor();
		}
	}
}
