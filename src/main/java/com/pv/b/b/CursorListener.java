package com.pv.b.b;

/**
 * Registered through ImageCursor.addListener. CacheCursor keeps each listener instance only once.
 */
public interface CursorListener
{
    /**
     * Fired when an ImageCursor has become ready to serve up data.
     * 
     * @param cursor
     *            The cursor managing the cache.
     */
    public void onCursorReady(final ImageCursor cursor);
    
    /**
     * Fired when an ImageCursor encounters an error state.
     * 
     * @param cursor
     * @param ex
     */
    public void onCursorError(final ImageCursor cursor, final Throwable ex);
}
