/*
 * Access-ordered map that evicts its least recently used entry once it holds more than 100,
 * bounding ImageCache's soft bitmap references.
 */
package com.pv.twonkyvideo.common;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruBitmapCache extends LinkedHashMap {
    final ImageCache imageCache;

    LruBitmapCache(final ImageCache imageCache) {
        super(101, 0.75f, true);
        this.imageCache = imageCache;
    }

    protected final boolean removeEldestEntry(final Map.Entry entry) {
        return size() > 100;
    }
}
