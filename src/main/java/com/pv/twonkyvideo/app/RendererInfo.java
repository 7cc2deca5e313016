/*
 * Holds one renderer's display name, bookmark string and icon bitmap.
 */
package com.pv.twonkyvideo.app;

import android.graphics.Bitmap;

final class RendererInfo {
    String name;
    String bookmark;
    Bitmap icon;

    RendererInfo() {
    }
}
