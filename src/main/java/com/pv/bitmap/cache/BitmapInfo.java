package com.pv.bitmap.cache;

import android.graphics.Bitmap;

/**
 * Read-only view of one bitmap and its natural size. The bitmap may still be null while the width
 * and height are already known.
 */
public interface BitmapInfo {
    /**
     * Gets the bitmap associated with this object.
     * @return The bitmap, if one is available, otherwise <code>null</code>.
     */
    public Bitmap getBitmap();
    
    /**
     * Gets a value indicating whether the bitmap is loaded.
     * @return <code>true</code> if the bitmap is loaded, <code>false</code> otherwise.
     */
    public boolean isLoaded();
    
    /**
     * Gets the natural pixel width associated with this bitmap.
     * @return The width of the bitmap, in pixels.
     */
    public int getWidth();
    
    /**
     * Gets the natural pixel height associated with this bitmap.
     * @return The height of the bitmap, in pixels.
     */
    public int getHeight();
}
