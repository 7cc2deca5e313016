/*
 * Content type given to a RendererQueue; PlaylistObserver logs an error for UNKNOWN.
 */
package com.media.renderers;

public enum RendererType {
    UNKNOWN,
    MUSIC,
    VIDEOS,
    PHOTOS
}
