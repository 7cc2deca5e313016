/*
 * Maps string keys to metadata values and image tags to per-tag ImageCache instances. A tag's
 * cache is created on first use from the tag's metadata value, taken as a URL; lookups then fall
 * back from the cache to drawable sources and finally to a static BitmapCache. Static resolvers,
 * shared by every record, supply values for keys the record itself lacks.
 */
package com.pv.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pv.bitmap.fetch.BitmapFetcher;
import com.pv.imagecache.BitmapCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class MetadataRecord {
    private HashMap<String, String> metadata;
    private HashMap<String, ImageCache> bitmapCaches = new HashMap<String, ImageCache>();
    private HashMap<String, DrawableSource> drawableSources = new HashMap<String, DrawableSource>();
    /**
     * Passed as the mode to each ImageCache when it is attached or created; setDensity only
     * affects caches attached afterwards.
     */
    private int cacheDensity;
    private static BitmapCache fallback = null;
    private static LinkedList<MetadataResolver> resolvers = new LinkedList<MetadataResolver>();
    
    public MetadataRecord(int defaultBitmapVersion, HashMap<String, String> metadata) {
        this.cacheDensity = defaultBitmapVersion;
        if (metadata != null) this.metadata = metadata;
        else                  this.metadata = new HashMap<String, String>();
    }
    
    /**
     * True for stored keys or any key listed by a registered resolver, even if that resolver would
     * return null.
     */
    public final boolean hasKey(String key) {
        boolean hasKey = metadata.containsKey(key);
        
        if (!hasKey) {
            //
            // look for matches in the field resolvers
            for (MetadataResolver resolver : resolvers) {
                String[] keys = resolver.getKeys();
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].equals(key))
                        return true;
                }
            }
        }
        
        return hasKey;
    }
    
    /**
     * Stored values win; otherwise the first resolver, in registration order, that lists the key
     * computes the value. Null when nothing matches.
     */
    public final String getString(String key) {
        if (!metadata.containsKey(key)) {
            //
            // is there a registered metadata resolver?
            for (MetadataResolver resolver : resolvers) {
                String[] keys = resolver.getKeys();
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].equals(key))
                        return resolver.resolve(key, this);
                }
            }
            
            return null;
        }
        else {
            return metadata.get(key);
        }
    }
    
    public final void setMetadata(String key, String value) {
        metadata.put(key, value);
    }
    
    /**
     * Overrides the given cache's mode with this record's cacheDensity and replaces any cache
     * already held for the tag.
     */
    public final void setBitmapCache(String tag, ImageCache stash) {
        stash.setMode(cacheDensity);
        bitmapCaches.put(tag, stash);
    }
    
    /**
     * A bitmap comes from the tag's cache, or else from getDrawable, used only when it yields a
     * BitmapDrawable.
     */
    public final Bitmap getBitmap(String tag, int width, int height) {
        Bitmap bitmap = null;
        
        ImageCache stash = getBitmapCache(tag);
        if (stash != null) {
            bitmap = stash.getBitmap(width, height);
        }
        
        if (bitmap == null) {
            //
            // check the drawable sources
            Drawable drawable = getDrawable(tag, width, height);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        
        return bitmap;
    }
    
    /**
     * Order is the tag's cache, then the tag's DrawableSource, then the fallback; the first
     * non-null result is returned.
     */
    public final Drawable getDrawable(String tag, int width, int height) {
        BitmapDrawable drawable = null;
        Drawable sourceDrawable = null;
        
        ImageCache stash = getBitmapCache(tag);
        if (stash != null) {
            Bitmap bitmap = stash.getBitmap(width, height);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        
        if (drawable == null) {
            //
            // if it's not a bitmap, check to see if it's a drawable.
            DrawableSource source = drawableSources.get(tag);
            if (source != null) {
                //
                // found a drawable
                sourceDrawable = source.getDrawable();
            }
        }
        else {
            sourceDrawable = drawable;
        }
        
        if (sourceDrawable == null && fallback != null) {
            sourceDrawable = fallback.getDrawable(this, tag);
        }
        
        return sourceDrawable;
    }
    
    public final BitmapFetcher requestFetcher(String tag, int width, int height) {
        // The fallback can veto a fetch; otherwise null comes back when the tag has no cache or
        // its best entry is loaded, loading, invalid or has no URL.
        if (fallback != null && !fallback.canFetch(this, tag, width, height)) {
            return null;
        }
        else {
            ImageCache stash = getBitmapCache(tag);
            return (stash != null) ? stash.createFetcher(width, height) : null;
        }
    }
    
    /**
     * Gives the URL of the entry that best matches the size, without loading anything.
     */
    public final String getResolvedUrl(String tag, int width, int height) {
        String url = null;
        
        ImageCache stash = getBitmapCache(tag);
        if (stash != null) {
            BitmapEntry entry = stash.findBestEntry(width, height);
            if (entry != null) {
                url = entry.getUrl();
            }
        }
        
        return url;
    }
    
    /**
     * Creates a cache only when the tag's value is non-empty; once made it stays, even if the
     * value later changes.
     */
    private ImageCache getBitmapCache(String tag) {
        if (!bitmapCaches.containsKey(tag)) {
            if (hasKey(tag) && getString(tag) != null && getString(tag).length() > 0) {
                String url = getString(tag);
                if (url != null && url.length() > 0) {
                    ImageCache stash = new ImageCache(tag, cacheDensity);
                    stash.addUrl(url);
                    bitmapCaches.put(tag, stash);
                }
            }
        }
        
        return bitmapCaches.get(tag);
    }
    
    /**
     * Calls getTotalSize on each cache, which releases every bitmap, so after this call all of
     * this record's bitmaps are cleared.
     */
    public final long getTotalBytes() {
        long bytes = 0;
        
        synchronized (bitmapCaches) {
            for (String tag : bitmapCaches.keySet()) {
                bytes += bitmapCaches.get(tag).getTotalSize();
            }
        }
        
        return bytes;
    }
    
    public static void setFallback(BitmapCache cache) {
        fallback = cache;
    }
    
    public static BitmapCache getFallback() {
        return fallback;
    }
    
    public static void addResolver(MetadataResolver resolver) {
        resolvers.add(resolver);
    }
    
    public final void setDensity(int density) {
        cacheDensity = density;
    }
    
    /**
     * For metadata {title=Cat} this gives [ MetadataRecord: title="Cat" ], in HashMap iteration
     * order; resolver values are not included.
     */
    @Override
    public final String toString() {
        String line = "[ MetadataRecord: ";
        for (Iterator<String> itr = metadata.keySet().iterator(); itr.hasNext();) {
            String tag = itr.next();
            line += tag + "=\"" + metadata.get(tag) + "\"";
            if (itr.hasNext())
                line += ", ";
        }
        line += " ]";
        
        return line;
    }
}
