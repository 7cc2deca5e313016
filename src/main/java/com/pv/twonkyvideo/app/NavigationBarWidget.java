/*
 * A LinearLayout for the bottom navigation bar; setupButtons must be called after its children are
 * inflated, and it gives each of five buttons its click listener.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * I am a control that provides the navigation bar at the bottom of screens.
 */
public class NavigationBarWidget extends LinearLayout
{
    /**
     * Constructor for XML creation.
     */
    public NavigationBarWidget (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Call me to setup the buttons.
     */
    public final void setupButtons()
    {
        // Four buttons are made visible with weight 0.25 each, so they share the width equally.
        // The cast requires each button's parent to be a LinearLayout.
        TextView button = (TextView) findViewById(R.id.bt_navigation_bar_left);
        button.setVisibility(View.VISIBLE);
        ((LayoutParams) button.getLayoutParams()).weight = 0.25F;
        button.setOnClickListener(new NavigationNewSearchClickListener(this));
        
        button = (TextView) findViewById(R.id.bt_navigation_bar_centre_left);
        button.setVisibility(View.VISIBLE);
        ((LayoutParams) button.getLayoutParams()).weight = 0.25F;
        button.setOnClickListener(new NavigationOpenClickListener(this));
        
        button = (TextView) findViewById(R.id.bt_navigation_bar_centre_right);
        button.setVisibility(View.VISIBLE);
        ((LayoutParams) button.getLayoutParams()).weight = 0.25F;
        button.setOnClickListener(new NavigationVideosClickListener(this));

        // This button only gets a listener; its visibility and weight stay as the layout sets
        // them.
        button = (TextView) findViewById(R.id.bt_navigation_bar_centre_right_2);
        button.setOnClickListener(new NavigationServersClickListener(this));

        button = (TextView) findViewById(R.id.bt_navigation_bar_right);
        button.setVisibility(View.VISIBLE);
        ((LayoutParams) button.getLayoutParams()).weight = 0.25F;
        button.setOnClickListener(new NavigationRefreshClickListener(this));
    }
}
