/*
 * Runnable that, when run, stores the given name as its cache's status text, replacing any earlier
 * value.
 */
package com.pv.bitmap.metadata;

final class SetNameTask implements Runnable
{
    final MetadataCache cache;
    final String   name;

    SetNameTask(MetadataCache _Cache, String _Name)
    {
        cache = _Cache;
        name = _Name;
    }

    @Override
    public final void run()
    {
        String Message;
        
        Message = "Runnable " + hashCode() + " setting cache " + 
            cache.hashCode() + " name to \"" + name + "\".";
        
        cache.statusText = name;
    }
}
