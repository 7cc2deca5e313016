package com.pv.bitmap.cache;

import android.graphics.Bitmap;

import com.pv.bitmap.fetch.BitmapFetcher;
import com.pv.bitmap.fetch.FetchListener;
import com.pv.bitmap.fetch.Fetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds several size versions of one image and updates them as fetchers report back. It registers
 * itself as the listener on every fetcher it creates.
 */
public final class ImageCache implements FetchListener {
    /**
     * Requested sizes are multiplied by this factor before matching. At 1 they are compared as
     * given.
     */
    private static float density = 1;

    private ArrayList<BitmapEntry> entries;
    private final HashMap<Fetcher, BitmapEntry> fetchEntries = new HashMap<Fetcher, BitmapEntry>();
    private int mode;
    private String cacheName;
    
    public ImageCache(String cacheName) {
        entries = new ArrayList<BitmapEntry>();
        this.cacheName = cacheName;
        // Each BitmapFetcher gets -1 as its mode until setMode sets another value.
        mode = -1;
    }
    
    public ImageCache(String cacheName, int mode) {
        entries = new ArrayList<BitmapEntry>();
        
        this.cacheName = cacheName;
        this.mode = mode;
    }
    
    @Override
    public final void onFinished(Fetcher fetcher) {
        if (fetcher instanceof BitmapFetcher) {
            BitmapFetcher bmpFetcher = (BitmapFetcher)fetcher;
            
            // A fetched URL not yet listed adds a new entry. Otherwise the existing entry takes
            // the bitmap and original size, which also clears its loading flag.
            BitmapEntry entry = takeFetchEntry(fetcher, bmpFetcher.getUrl());
            if (entry == null) {
                entry = new BitmapEntry(bmpFetcher.getUrl(), bmpFetcher.getBitmap(), bmpFetcher.getOriginalWidth(), bmpFetcher.getOriginalHeight());
                entries.add(entry);
            }
            else {
                entry.setBitmap(bmpFetcher.getBitmap(), bmpFetcher.getOriginalWidth(), bmpFetcher.getOriginalHeight());
            }
        }
    }

    @Override
    public final void onCancelled(Fetcher fetcher) {
        if (fetcher instanceof BitmapFetcher) {
            // Expects the entry created for this URL before fetching to still be listed.
            takeFetchEntry(fetcher, ((BitmapFetcher)fetcher).getUrl()).stopLoading();
        }
    }

    @Override
    public final void onError(Fetcher fetcher, Throwable error) {
        if (fetcher instanceof BitmapFetcher) {
            // A failed entry reports isValid false, so createFetcher never starts another fetch
            // for it.
            takeFetchEntry(fetcher, ((BitmapFetcher)fetcher).getUrl()).markFailed();
        }
    }
    
    public final void setMode(int mode) { this.mode = mode; }
    
    public final void addEntry(String url, String extension, int width, int height) {
        // A repeated url and size pair is ignored. The same URL at another size becomes a separate
        // entry.
        if (findEntry(url, width, height) == null) {
            BitmapEntry entry = new BitmapEntry(url, extension, width, height);
            entries.add(entry);
        }
    }
    
    public final void addUrl(String url) {
        // URL-only entries start at 0x0 and take their size from the first bitmap set on them.
        if (findEntryByUrl(url) == null) {
            BitmapEntry entry = new BitmapEntry(url);
            entries.add(entry);
        }
    }
    
    /**
     * @return The bitmap that best meets the requested size preference.
     */
    public final Bitmap getBitmap(int width, int height) {
        BitmapEntry entry = findBestEntry(width, height);
        return entry != null ? entry.getBitmap() : null;
    }
    
    /**
     * Requests a fetcher -- if the entry's bitmap is unloaded, it requests a fetch for
     * the bitmap and returns the fetcher.  If it is already loading, then null is
     * returned.
     * 
     * @return The fetcher for the bitmap.
     */
    public final BitmapFetcher createFetcher(int width, int height) {
        BitmapEntry entry     = null;
        BitmapFetcher fetcher = null;
        
        // Allows at most one fetch per entry. The entry must be valid, not loading, without a
        // bitmap and with a non-empty URL; otherwise null is returned.
        entry = findBestEntry(width, height);
        if (entry != null && entry.isValid() && !entry.isLoading() && 
            entry.getBitmap() == null && entry.getUrl() != null && 
            entry.getUrl().length() > 0) {
            //
            // create the fetcher
            fetcher = new BitmapFetcher(entry.getUrl(), mode, width, height);
            
            String message = "Created BitmapFetcher " + fetcher.hashCode() + " for " + entry.getUrl() + ", size " + width + "x" + height + ".";
            fetcher.addListener(this);
            // The listener registered above clears this flag again in onFinished, onCancelled or
            // onError.
            entry.startLoading();
            synchronized (fetchEntries) {
                fetchEntries.put(fetcher, entry);
            }
        }
        
        return fetcher;
    }
    
    /**
     * Sets all bitmaps to <code>null</code> so the system can reclaim the memory.
     * @return The number of bytes used by this image cache before the bitmaps were cleared.
     */
    public final long getTotalSize() {
        // Returns the bytes freed by releasing every bitmap, so a second call right after returns
        // 0.
        long bytes = 0;
        
        synchronized (entries) {
            for (BitmapEntry entry : entries) {
                bytes += entry.releaseBitmap();
            }
        }
        
        return bytes;
    }
    
    public final BitmapEntry findBestEntry(int width, int height) {
        //
        // find the bitmap version closest to the requested size.
        BitmapEntry entry = null;
        
        // Scale to density first. For example, at 1.5 a 100x80 request is matched as 150x120.
        width  = (int)(width  * density);
        height = (int)(height * density);
        
        synchronized (entries) {
            for (BitmapEntry existing : entries) {
                // The first entry is always taken. A later one wins if it is closer in width or
                // height, or reaches a size where the current one falls short. For example, with a
                // request 100 wide, current 80 and candidate 120, the distances tie at 20, but 120
                // >= 100 wins.
                if (entry != null) {
                    //
                    // favor the version that is closer to the requested width and height,
                    // preferring versions at least as big as requested.
                    if (!(Math.abs(width - existing.getWidth()) < Math.abs(width - entry.getWidth()) ||
                        (entry.getWidth() < width && existing.getWidth() >= width) || 
                        Math.abs(height - existing.getHeight()) < Math.abs(height - entry.getHeight()) ||
                        (entry.getHeight() < height && existing.getHeight() >= height))) {
                        //
                        // not a better size match; only take it if it is a jpg
                        // (or has an extension where the current one has none).
                        String extExisting = existing.getExtension();
                        String extNew      = entry.getExtension();
                        
                        // extExisting belongs to the candidate and extNew to the current choice.
                        // Stored extensions are already lowercased, with jpeg stored as "jpg".
                        // Among equal matches the last qualifying one is kept.
                        boolean jpgOnly = ((extExisting != null && extNew == null) || 
                                   (extExisting != null && extNew != null && 
                                    (extExisting.equals("image/jpeg") ||
                                     extExisting.equals("jpg")      ||
                                     extExisting.equals("jpeg")))); 
                        if (!jpgOnly) { 
                            continue;
                        }
                    }
                }

                entry = existing;
            }
        }
        
        return entry;
    }
    
    /**
     * Returns the entry a fetcher was created for, or else the first entry with this URL.
     */
    private BitmapEntry takeFetchEntry(Fetcher fetcher, String url) {
        BitmapEntry entry;
        synchronized (fetchEntries) {
            entry = fetchEntries.remove(fetcher);
        }
        return entry != null ? entry : findEntryByUrl(url);
    }
    
    /**
     * Returns the first entry with this URL even when several sizes share it.
     */
    private BitmapEntry findEntryByUrl(String url) {
        synchronized (entries) {
            for (BitmapEntry entry : entries) {
                if (entry.getUrl().equals(url))
                    return entry;
            }
        }
        
        return null;
    }
    
    /**
     * Width, height and URL must all match exactly.
     */
    private BitmapEntry findEntry(String url, int width, int height) {
        synchronized (entries) {
            for (BitmapEntry entry : entries) {
                if (entry.getWidth() == width && entry.getHeight() == height && entry.getUrl().equals(url)) {
                    return entry;
                }
            }
        }
        
        return null;
    }

    public static float getDensity() { return density; }
}
