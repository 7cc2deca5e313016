/*
 * Holds the single ImageCache, which is created when this class is first used.
 */
package com.pv.twonkyvideo.common;

// Lazy-initialization holder class 
final class InstanceHolder {
    static final ImageCache instance = new ImageCache();

    private InstanceHolder() {}
}
