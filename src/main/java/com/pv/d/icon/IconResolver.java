package com.pv.d.icon;

import android.graphics.drawable.Drawable;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.imagecache.BitmapCache;

import java.util.LinkedList;

public abstract class IconResolver extends BitmapCache {
    public final String tag = "NMCIconResolver";
    static LinkedList<String> seenClasses = new LinkedList<String>();

    @Override
    public final Drawable getDrawable(final MetadataRecord pRecord, final String pFormat) {
        Drawable pImage = null;
        if (pFormat.equals("nmc:icon")) {
            if (null != pRecord) {
                final String lType = pRecord.getString("ObjectType");
                final String lClass = pRecord.getString("ObjectClass");
                if ((null != lType) && (lType.equals("Renderer"))) {
                    pImage = rendererIcon(pRecord);
                } else if ((null != lType) && (lType.equals("Server"))) {
                    pImage = serverIcon(pRecord);
                }
                if ((null == pImage) && (null != lClass)) {
                    pImage = getDrawable(lClass);
                    if (seenClasses.indexOf(lClass) < 0) {
                        final String lTitle = pRecord.getString("Title") + " = " + lClass;
                        seenClasses.add(lClass);
                    }
                }
                if ((null == pImage) && (null != lType)) pImage = getDrawable(lType);
            } else {
                pImage = getDrawable("Loading");
            }
        }
        return pImage;
    }

    /**
     * Tells whether this image needs a fetch.
     * Server and renderer icons, and the built-in audio and photo
     * cover images, don't need one.
     */
    @Override
    public boolean canFetch(final MetadataRecord pRecord, final String pFormat, final int pWidth, final int pHeight) {
        boolean lResult = true;
        if ((pFormat.equals("nmc:icon")) && (null != pRecord)) {
            final String lType = pRecord.getString("ObjectType");
            boolean lIsRendererOrServer = ((null != lType) && (lType.equals("Server") || lType.equals("Renderer"))),
                    lIsSystemCover = false;
            if (lIsRendererOrServer) lResult = false;
            else {
                // Built-in audio and photo covers don't need a fetch.
                final String lId = pRecord.getResolvedUrl(pFormat, pWidth, pHeight);
                if (null != lId) {
                    if (lId.contains("/nocover_")) {
                        if (lId.contains("audio.jpg") || lId.contains("photo.jpg")) lIsSystemCover = true;
                        else if (lId.contains("video.jpg")) lIsSystemCover = false;
                    }
                    lResult = !lIsSystemCover;
                }
            }
        }
        return lResult;
    }

    /**
     * Returns an icon for the device, and NULL if unsuccessful.
     *
     * @param pRenderer MetadataRecord record with device properties
     */
    public abstract Drawable rendererIcon(final MetadataRecord pRenderer);

    /**
     * Returns an icon for the device, and NULL if unsuccessful.
     *
     * @param pServer MetadataRecord record with device properties
     */
    public abstract Drawable serverIcon(final MetadataRecord pServer);
}
