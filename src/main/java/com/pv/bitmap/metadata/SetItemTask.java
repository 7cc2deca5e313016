package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

/**
 * A Runnable that inserts an item into a specific index location in the
 * metadata cache. It makes a new map entry for that index, and sets the
 * index property on the item metadata table to match.
 */
final class SetItemTask implements Runnable
{
    final MetadataCache cache;
    final int index;
    final MetadataRecord item;
    final boolean shiftOthers;

    /**
     * Only stores the arguments. run writes the item's density and its map entry together, so the
     * two always agree on the index.
     */
    SetItemTask(MetadataCache _Cache, int _index, MetadataRecord _Metadata)
    {
        cache = _Cache;
        index = _index;
        item = _Metadata;
        shiftOthers = false;
    }

    @Override
    public final void run()
    {
        String Message;
        
        Message = "Runnable " + hashCode() + " setting item data at cache "
                + cache.hashCode() + ", index " + index + ".";

        // Update metadata table.
        item.setDensity(index);

        // Add to cache.
        cache.items.put(new Integer(index), item);

        // Note: should we increase the cache size if an item was added
        // outside the current cache range?
        if (index >= cache.size)
        {
            // Keeps every index below size: setting index 9 in a cache of size 5 makes the size 10
            // and notifies observers of the new size.
            cache.size = index + 1;
            cache.notifySizeChanged(cache.size);
        }

        // If we're using "set and shift" then also notify of items changed.
        if (shiftOthers)
        {
            cache.notifyItemsChanged(index, 1);
        }
    }
}
