/*
 * Server context that refuses to rest at or above the top browse level: each navigation override
 * first delegates to NmcServerContext, then checks the level that call recorded and throws
 * NmcException with code 7 if it is 0 or below.
 */
package com.pv.d.context;

import com.pv.cp.NmcException;

public final class BrowseContext extends NmcServerContext {
	
	public BrowseContext() throws NmcException {
	}
	
	@Override
	public final void goToBookmark(String bookmark, boolean collectThumbnails) throws NmcException {
		super.goToBookmark(bookmark, collectThumbnails);
		checkBrowseLevel();
	}
	
	@Override
	public final void goToDirectory() throws NmcException {
		super.goToDirectory();
		checkBrowseLevel();
	}
	
	@Override
	public final void goToIndex(int index) throws NmcException {
		super.goToIndex(index);
		checkBrowseLevel();
	}
	
	@Override
	public final void goToParent() throws NmcException {
		super.goToParent();
		checkBrowseLevel();
	}
	
	/**
	 * Runs only after the superclass call returns, so it sees the updated level.
	 */
	private void checkBrowseLevel() throws NmcException {
		if(getLevel() <= 0)
			throw new NmcException("Browse level was <= 0. This is not allowed for a browse context.", 7);
	}
}
