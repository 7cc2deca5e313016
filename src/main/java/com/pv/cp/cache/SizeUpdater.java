package com.pv.cp.cache;

/**
 * Records the level reported by a fetch in the owning cache.
 * 
 */
final class SizeUpdater
		implements Runnable
{
	final BrowseCache owner;

	final int index;

	SizeUpdater(BrowseCache owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void run()
	{
		// Runs on whichever thread post() uses. The value is the fetch level, not an item
		// position.
		owner.currentIndex = index;
	}
}
