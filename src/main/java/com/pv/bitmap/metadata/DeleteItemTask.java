package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

/**
 * A Runnable that removes an item from a given index location. It shifts every
 * subsequent item down one level, to keep indices consecutive.
 */
final class DeleteItemTask implements Runnable
{
    final MetadataCache cache;
    final int    index;

    DeleteItemTask(MetadataCache _Cache, int _Index)
    {
        cache = _Cache;
        index = _Index;
    }

    @Override
    public final void run()
    {
        String Message;
        
        Message = "Runnable " + hashCode() + " deleting item in cache "
                + cache.hashCode() + ", index " + index + ".";

        Integer item = new Integer(index);
        // An index with no entry does nothing: no shift, no size change and no notification.
        if (cache.items.containsKey(item))
        {
            cache.items.remove(item);
        
            // Shift all consecutive items back one position.
            for (int i = item.intValue() + 1; i < cache.size; i++)
            {
                // Ascending order moves each record into the slot freed just before it. Deleting 2
                // of 5 moves 3→2 and 4→3, then removes key 4. Keys with no entry are skipped.
                Integer itemKey = new Integer(i);
                if (cache.items.containsKey(itemKey))
                {
                    MetadataRecord Metadata = cache.items.get(itemKey);
                    cache.items.put(new Integer(i - 1), Metadata);
                    Metadata.setDensity(i - 1);
                    cache.items.remove(itemKey);
                }
            }

            // Reduce cache size and notify.
            cache.size--;
            // Size is reported before the deleted index.
            cache.notifySizeChanged(cache.size);
            cache.notifyItemsDeleted(item.intValue());
        }
    }
}
