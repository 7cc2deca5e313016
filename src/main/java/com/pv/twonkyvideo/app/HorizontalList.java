/*
 * Shows a horizontally scrolling row of item views and hands their clicks and long clicks to
 * listeners that it holds only weakly. Both constructors create one horizontal LinearLayout to
 * hold the items. Each added view gets the same click and long-click handlers, which are built
 * with a reference to this list and can reach the listener fields.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class HorizontalList extends HorizontalScrollView {

    private int itemCount = 0;
    private LinearLayout container;

    /**
     * These are weak references, so a listener that no other object references can be collected;
     * callers must keep their own strong reference to it.
     */
    WeakReference<OnItemClickListener> itemClickListenerRef;
    WeakReference<OnItemClickListener> itemLongClickListenerRef;
    private View.OnClickListener itemClickHandler = new HorizontalListClickListener(this);
    private View.OnLongClickListener itemLongClickHandler = new HorizontalListLongClickListener(this);

    public HorizontalList(Context context) {
        super(context);
        initLayout();
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * A HorizontalScrollView takes only one direct child, so every item goes into this container
     * and not into the scroll view itself.
     */
    private void initLayout() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListenerRef = new WeakReference<OnItemClickListener>(listener);
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        itemLongClickListenerRef = new WeakReference<OnItemClickListener>(listener);
    }

    public final void clearItems() {
        container.removeAllViews();
    }

    public final void addItem(View view) {
        itemCount++;
        view.setOnClickListener(itemClickHandler);
        view.setOnLongClickListener(itemLongClickHandler);
        container.addView(view);
    }
}
