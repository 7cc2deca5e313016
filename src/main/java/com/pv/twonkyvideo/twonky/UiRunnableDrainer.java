/*
 * Runs on the main thread and empties TmsManager's pendingTasks in insertion order, removing each
 * runnable before running it.
 */
package com.pv.twonkyvideo.twonky;

import java.util.Iterator;

final class UiRunnableDrainer
    implements Runnable
{

    final TmsManager manager;

    UiRunnableDrainer(TmsManager tmsmanager)
    {
        manager = tmsmanager;
    }

    @Override
    public final void run()
    {
        // The queue's lock is held for the whole drain, so postToUiThread callers on other threads
        // wait until every queued runnable has run.
        synchronized(manager.pendingTasks)
        {
            Iterator iterator = manager.pendingTasks.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Runnable runnable = (Runnable)iterator.next();
                iterator.remove();
                String s = (new StringBuilder("Executing Runnable ")).append(runnable.hashCode()).append(" on UI thread.").toString();
                runnable.run();
            } while(true);
        }
    }
}
