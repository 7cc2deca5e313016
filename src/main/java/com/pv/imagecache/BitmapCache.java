package com.pv.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pv.bitmap.cache.DrawableSource;
import com.pv.bitmap.cache.MetadataRecord;

import java.util.HashMap;

/**
 * A BitmapCache acts as a central store for image sources (thumbnails, icons ...).
 */
public abstract class BitmapCache {

	/**
	 * A Map<String, DrawableSource> to store the images identified by a String key.
	 */
	HashMap bitmaps = new HashMap();
	/**
	 * Only setFallback assigns this; getDrawable(String) never returns it for an unknown
	 * identifier.
	 */
	DrawableSource fallback = null;

	/**
	 * This method gets the {@link Drawable} for the MetadataRecord and the specified type.
	 */
	public abstract Drawable getDrawable(MetadataRecord item, String type);
	
	/**
	 * This method gets the {@link Drawable} for the String identifier, or null if there is none.
	 */
	public final Drawable getDrawable(String identifier) {		
		Drawable drawable = null;
		// putBitmap and putResource always store a non-null DrawableSource, so get() after
		// containsKey() yields a source. An unknown identifier returns null.
		if (bitmaps.containsKey(identifier)) {
			DrawableSource sn = (DrawableSource) bitmaps.get(identifier);
			drawable = sn.getDrawable();
		} 
		
		return drawable;
	}
	
	/**
	 * Resolves the item's drawable for the type once and keeps it under the item's value for that
	 * type, so getDrawable(String) finds it later.
	 */
	public final void cacheIcon(MetadataRecord item, String type) {
		String identifier = item.getString(type);
		if (identifier != null && !bitmaps.containsKey(identifier)) {
			Drawable drawable = getDrawable(item, type);
			if (drawable instanceof BitmapDrawable)
				putBitmap(identifier, ((BitmapDrawable) drawable).getBitmap());
		}
	}
	
	/**
	 * We may control in a subclass if we are willing to fetch bitmaps in case the type/media/url specified are not available in cache. 
	 */
	public abstract boolean canFetch(MetadataRecord item, String type, int onStart, int max);
	
	/**
	 * Adds the Bitmap to the BitmapCache, adding it to the underlying HashMap<String, DrawableSource>. 
	 */
	public final void putBitmap(String identifier, Bitmap b) {
		DrawableSource source = new DrawableSource(b);
		// A later put under the same identifier replaces the earlier source, whether it was a
		// bitmap or a resource.
		bitmaps.put(identifier, source);
	}
	
	/**
	 * Adds a local resource, in the form of an identifier to the underlying HashMap<String, DrawableSource>.
	 */
	public final void putResource(String identifier, Resources r, int id) {
		DrawableSource source = new DrawableSource(r, id);
		bitmaps.put(identifier, source);
	}
	
	/**
	 * Sets the fallback image.
	 */
	public final void setFallback(Bitmap b) {
		// Each call replaces the previous fallback.
		fallback = new DrawableSource(b);
	}
}
