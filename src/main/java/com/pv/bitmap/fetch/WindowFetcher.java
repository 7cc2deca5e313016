package com.pv.bitmap.fetch;

/**
 * Fetcher that looks for a specific window in a list collection.
 * Subclasses decide which window offset to use.
 */
public abstract class WindowFetcher extends Fetcher
{
    /**
     * The requested window; its offset is set when the fetch runs.
     */
    private Window window = null;
    
    /**
     * The request count.
     */
    private int count = 0;
    
    /**
     * Builds the WindowFetcher to find the provided Window. 
     */
    public WindowFetcher(Window window)
    {
        // Keeps the caller's Window object rather than a copy, so load() writes the resolved
        // offset into the caller's window.
        this.window = window;
    }
    
    /** 
     * Overrides the Fetcher abstract method to implement the window finding.
     * The window specified as source is modified to contain the final result.
     */
    @Override
    public final void load()
    {
        // Get the recommended window.
        int actualStart = resolve(window);
        
        // Set the new start value in the actual window.
        window.setOffset(actualStart);
    }
    
    /**
     * Abstract method, implements the logic to detect the appropriate window,
     * given the requested window. 
     * @param requestedWindow The window that's requested.
     * @return The offset to use for the requested window.
     */
    public abstract int resolve(Window requestedWindow);
    
    /**
     * Returns the Window object that was requested. Its offset is set by the
     * load method, and is needed to interpret the fetched data.
     * @return The Window object.
     */
    public final Window getWindow()
    {
        // This is the object passed to the constructor. Its offset reflects the resolved value
        // only after load() has run.
        return window;
    }
    
    /**
     * Gets the request count.
     * @return The request count.
     */
    public final int getCount()
    {
        return count;
    }
}
