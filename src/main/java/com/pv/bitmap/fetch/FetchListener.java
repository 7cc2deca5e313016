package com.pv.bitmap.fetch;

/**
 * Listener for fetch events.
 *
 */
public interface FetchListener
{
    /**
     * Called when the fetch is finished. It may have finished
     * successfully or because of an error. To differentiate,
     * check the actual fetcher received in the method.
     * @param fetcher The fetcher object that triggered this 
     * event.
     */
    void onFinished(Fetcher fetcher);
    
    /**
     * Called when an error occurs during the fetch. 
     * @param fetcher The fetcher object that triggered this 
     * event.
     * @param ex The exception thrown.
     */
    void onError(Fetcher fetcher, Throwable ex);
    
    /**
     * Called when the Fetch work is cancelled.
     * @param fetcher The fetcher object that triggered this 
     * event.
     */
    void onCancelled(Fetcher fetcher);
}
