package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.StyleableAttributes;

import java.lang.ref.WeakReference;

/**
 * This class is responsible for the bottom bar of activities.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {  
    /** Log tag. */
    private static final String TAG = BottomBar.class.getSimpleName();

    /** Reference to listener. */
    private WeakReference listenerRef;

    /** Alignment of the buttons. Can be left (0), center (1) or right (2). */
    private int alignment = 1;

    /**
     * Constructor.
     * 
     * @param context Associated context.
     * @param attributes Associated attributes.
     */
    public BottomBar(Context context, AttributeSet attributes) {
        super(context, attributes);

        TypedArray a = context.obtainStyledAttributes(attributes, StyleableAttributes.BottomBar);

        // Indices 0 to 9 hold text and drawable of the five buttons, index 10 the alignment.
        alignment = a.getInt(10, 1);

        addButton(a.getString(0), a.getDrawable(1));
        addButton(a.getString(2), a.getDrawable(3));
        addButton(a.getString(4), a.getDrawable(5));
        addButton(a.getString(6), a.getDrawable(7));
        addButton(a.getString(8), a.getDrawable(9));
        a.recycle();
    }

    /**
     * Set on click listener.
     * 
     * @param listener The object to set.
     */
    public void setBottomBarOnClickListener(ListItemClickListener listener) {
        listenerRef = new WeakReference(listener);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (listenerRef != null && v instanceof TextView) {
            ListItemClickListener listener = (ListItemClickListener) listenerRef.get();
            if (listener != null) {
                int index = indexOfChild(v);
                listener.onItemClick2(index, v);
            } 
        }
    }

    /**
     * Clears all the buttons.
     */
    public final void clearButtons() {
        removeAllViews();
    }

    /**
     * This helper method finds the title (text) and image (drawable) resources and adds a button to the bottom bar.
     * 
     * @param titleResId The title of the button.
     * @param drawableResId The image of the button.
     */
    public final void addButtonFromResources(int titleResId, int drawableResId) {
        String title = getContext().getString(titleResId);
        Drawable image = null;
        try {
            image = getContext().getResources().getDrawable(drawableResId);
        } catch (Resources.NotFoundException nexc) {
            // Unfortunately no resource was found for the provided parameter
            // values. But that is not any critical issue. It only means, that the
            // requested item is shown without drawable.
        }
        addButton(title, image);
    }

    /**
     * This operation will create a new button with title and drawable and add it to the bar.
     * Nothing is added if the title is null.
     * 
     * @param title The title of the button.
     * @param drawable An image.
     */
    public final void addButton(String title, Drawable drawable) {
        if (title == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView) inflater.inflate(R.layout.item_bottom_bar_button, null);

        view.setText(title);
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        view.setOnClickListener(this);
        addView(view);
        final int childCount = getChildCount();
        if (childCount == 1) {
            if (alignment == 0) {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (alignment == 2) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        } else {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v != null) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                    p.weight = 1.0f / childCount;
                }
            }
        }
    }

    /**
     * This helper method finds the title (text) and image (drawable) resources and update a button of the bottom bar.
     * 
     * @param index The position of the button.
     * @param titleResId The title resource of the button.
     * @param drawableResId The image resource of the button.
     */
    public final void updateButton(int index, int titleResId, int drawableResId) {
        String title = getContext().getString(titleResId);
        Drawable image = null;
        try {
            image = getContext().getResources().getDrawable(drawableResId);
        } catch (Resources.NotFoundException nexc) {
            // Unfortunately no resource was found for the provided parameter
            // values. But that is not any critical issue. It only means, that the
            // requested item is shown without drawable.
        }

        if (title == null) {
            return;
        }

        View v = getChildAt(index);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(title);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        } 
    }

    /**
     * For a given button set the visibility.
     * 
     * @param index Position of the button.
     * @param visibility The visibility to set.
     */
    public void setButtonVisibility(int index, int visibility) {
        View v = getChildAt(index);
        if (v != null && v instanceof TextView) {
            v.setVisibility(visibility);
        } 
    }
    
    /**
     * Shows the third button as a disabled edit button.
     */
    public final void disableEditButton() {
        updateButton(2, R.string.str_bt_edit, R.drawable.ic_softkey_rename_disabled);
        View v = getChildAt(2);
        if (v != null && v instanceof TextView) {        
            ((TextView) v).setTextColor(getResources().getColor(R.color.button_dimmed_text));
            ((TextView) v).setEnabled(false);
        } 
    }
}
