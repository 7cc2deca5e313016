package com.pv.b.b;

/**
 * <p>
 * A Runnable that re-enables cursor loading once scroll events have stopped.
 * </p>
 */
final class ScrollIdleTask implements Runnable
{
    final ScrollListener listener;

    ScrollIdleTask(ScrollListener _Listener)
    {
        listener = _Listener;
    }

    @Override
    public final void run()
    {
        // Runs on the listener's Handler thread 500 ms after the last scroll event.
        listener.cursor.setLoadingEnabled(true);
    }
}
