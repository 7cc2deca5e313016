package com.pv.b.b;

import com.pv.bitmap.metadata.CacheListener;

/**
 * <p>
 * CacheObserver represents a helper class to link events raised from a
 * MetadataCache instance back to the CacheCursor that needs to
 * process and propagate them.
 * </p>
 */
final class CacheObserver implements CacheListener
{
    final CacheCursor cursor;

    /**
     * Every cache event except errors becomes onChange(false), so content observers see it as a
     * change that did not come from the cursor itself.
     */
    CacheObserver(CacheCursor _Cursor)
    {
        cursor = _Cursor;
    }

    @Override
    public final void onReady()
    {
        // Listeners hear of readiness before observers are told the content changed.
        cursor.notifyReady();
        cursor.onChange(false);
    }

    @Override
    public final void onItemsAdded()
    {
        cursor.onChange(false);
    }

    @Override
    public final void onItemsChanged()
    {
        cursor.onChange(false);
    }

    @Override
    public final void onSizeChanged()
    {
        cursor.onChange(false);
    }

    /**
     * Errors go only to cursor listeners and trigger no onChange.
     */
    @Override
    public final void onError(Throwable ex)
    {
        // Just pass the event on.
        cursor.notifyError(ex);
    }

    @Override
    public final void onItemsInvalidated()
    {
        cursor.onChange(false);
    }

    @Override
    public final void onBitmapLoaded()
    {
        cursor.onChange(false);
    }

    @Override
    public final void onItemsDeleted()
    {
        cursor.onChange(false);
    }
}
