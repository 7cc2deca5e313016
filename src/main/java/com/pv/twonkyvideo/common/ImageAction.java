package com.pv.twonkyvideo.common;

import android.widget.ImageView;

/**
 * A pending image load: the target view, the image key and the tag the view
 * must still carry for the result to be applied.
 */
final class ImageAction {

    final ImageCache loader;
    private final ImageView target;
    private final Object tag;
    private final String key;

    public ImageAction(ImageCache loader, ImageView target, String key, Object tag) {
        this.loader = loader;
        this.target = target;
        this.key = key;
        this.tag = tag;
    }

    public final boolean matchesTag() {
        if (this.tag == null || this.target == null) {
            return false;
        }

        if (!this.tag.equals( this.target.getTag() ) ) {
            return false;
        }

        return true;
    }

    public final ImageView getTarget() {
        return target;
    }

    public final String getKey() {
        return key;        
    }
}
