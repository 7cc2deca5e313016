package com.pv.bitmap.metadata;

/**
 * A Runnable that notifies the cache that it is ready.
 */
final class NotifyReadyTask implements Runnable
{
    final MetadataCache cache;

    /**
     * Holds only the cache. The ready signal is raised when run is called, not when the task is
     * built.
     */
    NotifyReadyTask(MetadataCache _Cache)
    {
        cache = _Cache;
    }

    @Override
    public final void run()
    {
        String Message;
        
        Message = "Runnable " + hashCode() + " notifying cache " + 
            cache.hashCode() + " ready.";
        
        cache.notifyReady();
    }
}
