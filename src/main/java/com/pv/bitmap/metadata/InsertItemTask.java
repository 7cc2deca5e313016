package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

import java.util.Map;

/**
 * <p>
 * A Runnable that adds an item to the cache after all current items, or at a
 * matching position with an existing item (if a Comparator has been supplied)
 * using the metadata table property sort order.
 * </p>
 * <p>
 * If there is a current comparator, shift all items with a greater sort order
 * up by one index, then add the targeted item in that position.
</p>
 * <p>
 * If there is no sort comparator, short-cut all of this and just add it to the
 * next index.
 * </p>
 */
final class InsertItemTask implements Runnable
{
    final MetadataCache cache;
    final MetadataRecord item;
    
    InsertItemTask(MetadataCache _Cache, MetadataRecord _Metadata)
    {
        cache = _Cache;
        item = _Metadata;
    }

    @Override
    public final void run()
    {
        if (cache.canAddItem2(item))
        {
            String Message;
            // Defaults to the end. With no comparator, or no cached item sorting after this one,
            // the item is appended at the current size.
            int index = cache.getSize();

            if (cache.comparator != null)
            {
                // Locks on the items map so the scan and the shift don't interleave with other
                // code that locks on the same map.
                synchronized (cache.items)
                {
                    // Find first cached item with greater density, and insert
                // there.
                    for (Map.Entry<Integer, MetadataRecord> Entry : cache.items
                            .entrySet())
                    {
                        // Null entries are skipped. The first entry in iteration order that sorts
                        // after the new item gives the insert index, which is the lowest such
                        // index only if the map iterates in key order.
                        if ((Entry.getValue() != null)
                                && (cache.comparator.compare(item,
                                        Entry.getValue()) < 0))
                        {
                            index = Entry.getKey().intValue();

                            Message = "Runnable " + hashCode()
                                    + " inserting item into cache "
                                    + cache.hashCode() + " at index " + index
                                    + ".";

                            // Shift all other items up one level.
                            for (int i = cache.size; i > index; i--)
                            {
                                // Walks from the top down so each record is copied into the slot
                                // above before its own slot is overwritten. With size 5 and index
                                // 2, records move 4→5, 3→4, 2→3, and slot 2 keeps the old record
                                // until the new item replaces it.
                                if (cache.items.containsKey(new Integer(i - 1)))
                                {
                                    MetadataRecord Metadata = cache.items
                                            .get(new Integer(i - 1));
                                    if (Metadata != null)
                                    {
                                        Metadata.setDensity(i);
                                        cache.items.put(new Integer(i),
                                                Metadata);
                                    }
                                }
                            }
                            
                            // Stops after the first match, because the map has already been
                            // shifted once.
                            break;
                        }
                    }
                }
            }
            else
            {
                Message = "Runnable " + hashCode()
                        + " adding item to cache " + cache.hashCode() + ".";
            }

            // Set index property of new item, and insert.
            item.setDensity(index);
            synchronized (cache.items)
            {
                cache.items.put(new Integer(index), item);
                // Size grows by one on both paths, covering either the appended slot or the
                // shifted tail.
                cache.size++;
            }
        
            cache.notifyItemsAdded(index);
        }
    }
}
