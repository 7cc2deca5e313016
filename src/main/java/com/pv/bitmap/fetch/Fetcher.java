package com.pv.bitmap.fetch;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Base class for fetchers.
 *
 */
public abstract class Fetcher implements Runnable
{
    /**
     * Whether the fetcher has been started.
     */
    private boolean started = false;
    
    /**
     * Whether the fetch has finished.
     */
    private volatile boolean finished = false;
    
    /**
     * Whether the fetch should stop.
     */
    private volatile boolean cancelled = false;

    /**
     * Whether to raise callbacks when the fetch is cancelled or not.
     */
    private volatile boolean notifyOnCancel = true;
    
    /**
     * Whether the fetch is running in its thread.
     */
    private boolean running = false;
    
    /**
     * The listener for fetcher events. IMPORTANT: All accesses to
     * the listeners object should be synchronized.
     */
    private LinkedList listeners = new LinkedList();
    
    /**
     * Priority of the fetch thread.
     */
    private int priority = Thread.NORM_PRIORITY;
    
    /**
     * Call that does the actual fetch. It runs in its own thread.
     */
    @Override
    public void run()
    {
        // A fetcher cancelled before its thread runs never calls load() and only reports
        // onCancelled.
        if (!cancelled)
        {
            try
            {   
                this.running = true;
                // Main thread body.
                String message = "Fetcher " + Fetcher.this.hashCode() + " fetching.";
            	
                // load() may call finish() itself. The finish() below is then ignored because
                // finished is already set.
                load();
                this.running = false;
            }
            catch (Throwable ex)
            {
                // After an error the fetch still counts as finished. Unless it was cancelled,
                // finish() follows, so listeners get onError and then onFinished.
                this.notifyError(ex);
            }
            
            if (!cancelled)
            {
                finish();
            }
            else
            {
                this.notifyCancelled();
            }
        }
        else
        {
            this.notifyCancelled();
        }
    }

    /**
     * Fetchers override this method to implement their actual fetching code.
     */
    protected abstract void load();

    /**
     * Starts the fetch process. This method can return before the fetch is
     * actually completed. Callbacks are used to notify the Fetch completion 
     * status.
     * @return The thread that will run the fetch of the resource, or null if
     * the fetcher was already started.
     */
    public final Thread start()
    {
    	// Only the first call creates and starts a thread; later calls return null. A priority set
    	// after this call does not affect the running thread.
    	Thread threadHandle = null;
        if (!this.started)
        {
            this.started = true;
            
            threadHandle = new Thread(this);
            threadHandle.setPriority(this.priority);
            threadHandle.start();

            String message = "Fetcher " + Fetcher.this.hashCode() + " started.";
            
        }
        return threadHandle;
    }
    
    /**
     * Cancels a previously started fetch. Returns immediately and the cancelling
     * is done in the fetcher's thread, which raises the cancelled events.
     * @return true if the fetcher was cancelled, false if it had finished before
     *  the cancel request.
     */
    public final boolean cancel()
    {
        return cancel(true);
    }
    
    /**
     * Cancels a previously started fetch. Returns immediately and the cancelling
     * is done in the fetcher's thread, which raises the cancelled events.
     * @param notifyListeners Whether to raise callbacks when the fetch process is 
     * cancelled or not.
     * @return true if the fetcher was cancelled, false if it had finished before
     *  the cancel request.
     */
    public final synchronized boolean cancel(boolean notifyListeners)
    {
        // Stored even when the fetch has already finished. With false, both onCancelled and
        // onFinished are suppressed, because notifyFinished checks the same flag.
        this.notifyOnCancel = notifyListeners;
        
        if (!finished)
        {
            Log.w("Fetcher","Fetcher " + Fetcher.this.hashCode()
                            + " canceling, notify = " + notifyListeners + ".");
            this.cancelled = true;
        }
        else
        {
            Log.w("Fetcher", "Fetcher " + Fetcher.this.hashCode()
                            +  " already finished, couldn't be canceled.");
        }
        
        // Returns the flag itself, so a fetcher that was cancelled earlier still answers true
        // after finishing.
        return this.cancelled;
    }

    /**
     * Marks this fetch as done and raises the finished events. Does nothing if
     * the fetch is marked as done already.
     */
    protected final void finish()
    {
        // The finished flag makes repeated calls notify listeners only once.
        boolean first;
        synchronized (this)
        {
            first = !this.finished;
            this.finished = true;
        }
        if (first)
        {
            String message = "Fetcher " + Fetcher.this.hashCode() + " done.";
            this.notifyFinished();
        }
    }
    
    /**
     * Returns whether the Fetch has been started.
     */
    public final boolean isStarted()
    {
        return started;
    }
    
    /**
     * Returns whether the Fetch was requested to end yet or not.
     */
    public final boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Sets the priority of the thread that runs the fetcher.
     * @param priority The new thread priority.
     */
    public final void setPriority(int priority)
    {
        this.priority = priority;
    }
    
    /**
     * Adds the specified listener to the set of listeners for 
     * this Fetcher.
     * @param listener The listener for the fetcher events.
     */
    public final void addListener(FetchListener listener)
    {
        synchronized (listeners)
        {
            if (!hasListener(listener))
            {
                // Listeners are held weakly, so one that is not referenced elsewhere can be
                // collected and then silently receives no callbacks. Duplicates are detected by
                // identity.
                listeners.add(new WeakReference(listener));
            }
        }
    }
    
    /**
     * Indicates whether the listener specified is already in the set of
     * listeners for the Fetch work.
     * @param listener The listener to search for.
     * @return True if the specified listener is already added, false
     * otherwise.
     */
    private boolean hasListener(FetchListener listener)
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                if (((WeakReference)listeners.get(i)).get() == listener)
                {
                    return true;
                }
            }
            
            return false;
        }
    }

    /**
     * Raises the error notify events.
     */
    protected final void notifyError(Throwable ex)
    {
        Log.e("Fetcher","Fetcher " + Fetcher.this.hashCode()
                       +  " error: " + ex);
        // Callbacks run on the fetcher's thread while the listeners lock is held. Cleared
        // references are skipped but stay in the list.
        synchronized (listeners)
        {
	        for (Iterator iter = listeners.iterator(); iter.hasNext();)
	        {
	            FetchListener listener = (FetchListener)((WeakReference)iter.next()).get();
	            if (listener != null)
	            {
	                listener.onError(Fetcher.this, ex);
	            }
	        }
        }
    }
    
    /**
     * Raises the finished notify events. Does nothing if the fetcher
     * was configured to not notify when cancelling.
     */
    private void notifyFinished()
    {
        if (this.notifyOnCancel)
        {
        	synchronized (listeners)
            {
	        	for (Iterator iter = listeners.iterator(); iter.hasNext();)
	            {
	                FetchListener listener = (FetchListener)((WeakReference)iter.next()).get();
	                if (listener != null)
	                {
	                    listener.onFinished(Fetcher.this);
	                }
	            }
            }    
        }
    }
    
    /**
     * Raises the cancelled notify events. Does nothing if the fetcher
     * was configured to not notify when cancelling.
     */
    protected final void notifyCancelled()
    {
        if (this.notifyOnCancel)
        {
        	synchronized (listeners)
            {
	        	for (Iterator iter = listeners.iterator(); iter.hasNext();)
	            {
	                FetchListener listener = (FetchListener)((WeakReference)iter.next()).get();
	                if (listener != null)
	                {
	                    listener.onCancelled(Fetcher.this);
	                }
	            }
            }    
        }
    }
}
