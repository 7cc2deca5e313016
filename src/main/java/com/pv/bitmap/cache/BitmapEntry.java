/*
 * Holds one cached version of an image: its source URL, an extension taken from a URL or a given
 * string, its known pixel size, and the decoded bitmap once it arrives. ImageCache marks entries
 * loading while a BitmapFetcher runs, then calls setBitmap, stopLoading or markFailed from the
 * fetch callbacks. A static total of bitmap bytes across all entries is adjusted on each set or
 * release and published to the "Bitmap bytes used" statistic.
 */
package com.pv.bitmap.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.pv.metrics.StatsRegistry;

public final class BitmapEntry {
    /**
     * Shared by every entry; each entry adds its bitmap's byte count in setBitmap and subtracts it
     * on replacement or release.
     */
    private static long totalBytes = 0;
    
    private String url;
    private Bitmap bitmap;
    private String extension;
    private boolean loading;
    /**
     * Cleared by markFailed; ImageCache.createFetcher skips entries that are not valid, so a
     * failed URL is not fetched again.
     */
    private boolean valid;
    /**
     * A width or height of zero means unknown and is filled from the first bitmap set; a nonzero
     * fixedSize replaces the computed byte count.
     */
    private int width, height, fixedSize;
    
    public BitmapEntry(String url, String extension, int width, int height) { 
        loading    = false;
        valid      = true;
        fixedSize  = 0;
        this.url   = url;
        
        parseExtension(extension);
        
        this.width  = width; 
        this.height = height;
        bitmap = null;
    }
    
    public BitmapEntry(String url) {
        loading    = false;
        valid      = true;
        fixedSize  = 0;
        this.url   = url;
        
        parseExtension(url);

        width      = 0;
        height     = 0;
        bitmap     = null;
    }
    
    public BitmapEntry(String sourceUrl, Bitmap bitmap, int originalWidth, int originalHeight) {
        loading   = false;
        valid     = true;
        url       = sourceUrl;
        
        parseExtension(url);
        
        // Width and height are still zero here, so setBitmap takes them from the original size or
        // the bitmap.
        setBitmap(bitmap, originalWidth, originalHeight);
    }
    
    private void parseExtension(String extension) {
        if (extension != null && extension.length() > 0) {
            if (extension.contains("/")) {
                String temp = extension;
                String[] pieces = temp.split("\\/");
                extension = pieces[pieces.length - 1];
            }
            
            if (extension.contains(".")) {
                String temp = extension;
                String[] pieces = temp.split("\\.");
                extension = pieces[pieces.length - 1];
            }
            
            // normalize "jpeg" to "jpg".
            extension = extension.toLowerCase();
            if (extension .equals("jpeg"))
                extension = "jpg";
        }
        this.extension = extension;
    }

    public final Bitmap getBitmap() { return bitmap; }
    
    final void startLoading() { loading = true; }
    public final boolean isLoading() { return loading; }
    final void stopLoading() { loading = false; }
    /**
     * Also clears loading so a failed entry does not look busy.
     */
    final void markFailed() { valid = false; loading = false; }
    
    final void setBitmap(Bitmap bitmap, int originalWidth, int originalHeight) {
        // The old bitmap's bytes must be removed before the field is replaced, because
        // getByteCount reads the current bitmap.
        totalBytes -= getByteCount();
        StatsRegistry.getInstance().getStat("Bitmap bytes used").addValue(totalBytes);
        
        loading = false;
        
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            // A size given at construction is kept; unknown dimensions prefer the reported
            // original size over the decoded, possibly scaled, bitmap's size.
            if (width == 0) {
                if (originalWidth > 0) {
                    width = originalWidth;
                }
                else {
                    width = this.bitmap.getWidth();
                }
            }
            
            if (height == 0) {
                if (originalHeight > 0) {
                    height = originalHeight;
                }
                else {
                    height = this.bitmap.getHeight();
                }
            }
            
            totalBytes += getByteCount();
            StatsRegistry.getInstance().getStat("Bitmap bytes used").addValue(totalBytes);
            
            Log.v("BitmapVersion", "Bitmap version loaded: original size=" + originalWidth + "x" + originalHeight + 
                                   ", scaled size = " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", total bytes used = " + totalBytes + ".");
        }
    }
    
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    
    public final String getUrl() { return url; }
    
    public final String getExtension() { return extension; }
    
    /**
     * Returns the bytes freed, or zero when there is no bitmap or the URL is null or empty. Width
     * and height stay, so size matching still considers this entry.
     */
    public final long releaseBitmap() {
        long size = 0;
        
        if (bitmap != null && url != null && url.length() > 0) {
            size = getByteCount();
            totalBytes -= size;
            
            StatsRegistry.getInstance().getStat("Bitmap bytes used").addValue(totalBytes);
            Log.v("BitmapVersion", "Bitmap version cleared. Total bytes used = " + totalBytes + ".");
            
            bitmap = null;
        }
        
        return size;
    }
    
    public final boolean isValid() { return valid; }
    
    public static long getTotalBytes() { return totalBytes; }
    
    /**
     * Estimates memory from the pixel format: 8 bits for ALPHA_8, 16 for RGB_565 and ARGB_4444, 32
     * otherwise; for example a 100x50 RGB_565 bitmap gives 16*5000/8 = 10000 bytes. Zero when
     * there is no bitmap or no config.
     */
    private int getByteCount() {
        int bytes = 0;
        
        if (fixedSize == 0) {
            if (bitmap != null) {
                Bitmap.Config cfg = bitmap.getConfig();
                if (cfg != null) {
                    int bpp = 0;
                    switch (cfg) {
                        case ALPHA_8:   bpp = 8;  break;
                        case RGB_565:
                        case ARGB_4444: bpp = 16; break;
                        default:        bpp = 32; break;
                    }
                    bytes = bpp * (bitmap.getWidth() * bitmap.getHeight()) / 8;
                }
            }
        }
        else {
            bytes = fixedSize;
        }
                
        return bytes;
    }
}
