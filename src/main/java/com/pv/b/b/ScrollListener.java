package com.pv.b.b;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Implements methods to dynamically assign low and high thresholds of
 * prefetch lookahead / lookbehind on loaded cache. It also manages cursor
 * loading state based on the scroll state.
 */
public final class ScrollListener implements OnScrollListener
{
    final CacheCursor cursor;

    private int lastFirstVisible;
    private int lastVisibleCount;
    Handler handler;
    Runnable idleTask;

    public ScrollListener(CacheCursor _Cursor)
    {
        cursor = _Cursor;
        // A real first position or count is never -1, so the first onScroll always prefetches.
        lastFirstVisible = -1;
        lastVisibleCount = -1;
        // Handler() binds to the current thread's Looper, and the idle task runs on that thread.
        // The constructor throws on a thread without a Looper.
        handler = new Handler();
        idleTask = new ScrollIdleTask(this);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        // Touch scrolling loads just as idle does. Only a fling stops loading.
        case OnScrollListener.SCROLL_STATE_IDLE:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // Resume data loading.
            cursor.setLoadingEnabled(true);
            break;

        case OnScrollListener.SCROLL_STATE_FLING:
            // Prevent loading new items while flinging.
            cursor.setLoadingEnabled(false);
            break;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        if ((firstVisibleItem != lastFirstVisible)
                || (visibleItemCount != lastVisibleCount))
        {
            lastFirstVisible = firstVisibleItem;
            lastVisibleCount = visibleItemCount;
            // The visible count is passed as prefetch's high argument, e.g. prefetch(10, 6) when
            // items 10 to 15 are visible.
            cursor.prefetch(firstVisibleItem, visibleItemCount);
        }

        // Re-enable loading once scroll events stop arriving, making sure the
        // idle task doesn't overlap.
        handler.removeCallbacks(idleTask);
        // 500 ms after the last scroll event the idle task re-enables loading, even if
        // SCROLL_STATE_IDLE has not arrived.
        handler.postDelayed(idleTask, 500);
    }
}
