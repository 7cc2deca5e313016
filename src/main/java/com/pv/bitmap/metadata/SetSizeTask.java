package com.pv.bitmap.metadata;

/**
 * A Runnable that sets the cache size and notifies observers when it has
 * changed.
 */
final class SetSizeTask implements Runnable
{
    final MetadataCache cache;
    final int    size;

    SetSizeTask(MetadataCache _Cache, int _Size)
    {
        cache = _Cache;
        size = _Size;
    }

    @Override
    public final void run()
    {
        String Message;
        
        Message = "Runnable " + hashCode() + " setting cache " + 
            cache.hashCode() + " size to " + size + ".";
        
        // An unchanged size does nothing, so repeating the same size sends no notification.
        if (size != cache.size)
        {
            // If we're not using the range manager, set the max read limit
            // to be full cache window, based on the size of the cache.
            if (!cache.priorityRange.isValid())
            {
                // The fetch window is capped by the size: a window of 50 with size 20 gives limits
                // 0 to 20.
                cache.setFetchLimits(0, Math
                        .min(cache.getWindowSize(), size));
            }
            
            // Store the new size and notify observers.
            cache.size = size;
            cache.notifySizeChanged(size);
        }
    }
}
