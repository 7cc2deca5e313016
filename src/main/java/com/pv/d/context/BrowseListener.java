/*
 * Callbacks an NmcContext delivers to its weakly held listeners on item detection, lost contact or
 * error.
 */
package com.pv.d.context;

import com.pv.cp.NmcException;

public interface BrowseListener {
	
	public abstract void onItemDetected(NmcContext context, String bookmark);
	
	public abstract void onContactLost(NmcContext context, String bookmark);
	
	public abstract void onError(NmcException exception);
}
