package com.pv.bitmap.metadata;

/**
 * Observer of a MetadataCache: told when its items, bitmaps, size or readiness change, and of
 * errors.
 */
public interface CacheListener
{
    void onItemsChanged();

    void onBitmapLoaded();

    void onItemsAdded();

    void onItemsDeleted();

    void onItemsInvalidated();

    void onSizeChanged();

    void onReady();

    void onError(Throwable ex);
}
