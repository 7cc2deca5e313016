/*
 * Supplies a Drawable either by wrapping a given bitmap or by loading a resource id from a
 * Resources object.
 */
package com.pv.bitmap.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableSource {
    private Resources resources;
    private Drawable drawable;
    private int resourceId;
    
    public DrawableSource(Resources resources, int resourceId) {
        this.resources = resources;
        this.resourceId = resourceId;
    }
    
    public DrawableSource(Bitmap sourceBitmap) {
        if (sourceBitmap != null)
            this.drawable = new BitmapDrawable(sourceBitmap);
    }
    
    /**
     * The wrapped bitmap wins; otherwise the resource is loaded on each call, only with non-null
     * resources and a positive id, else null.
     */
    public final Drawable getDrawable() {
        Drawable drawable = null;
        
        if (this.drawable != null) {
            drawable = this.drawable;
        }
        else if (resources != null && resourceId > 0) {
            drawable = resources.getDrawable(resourceId);
        }
        
        return drawable;
    }
}
