package com.pv.twonkyvideo.common;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.Navigator;

/**
 * Utility class for functions that enable selecting or navigating to from a menu.
 */
public final class MenuActions {

    /**
     * Handles a menu item selection.
     * 
     * @param item
     *      The selected menu item.
     * 
     * @return boolean
     *      true if the item was handled.
     */
    public static boolean handleMenuItem(MenuItem item, Context ctx) {
        switch (item.getItemId()) {

        case R.id.menu_options_close_menu:
            return true;

        case R.id.menu_twonky_video_help:
            Navigator.showHelp(ctx);
            return true;

        case R.id.menu_bookmarks:
            Navigator.openBookmarks(ctx);
            return true;

        case R.id.menu_video_settings:
            Navigator.showSettings(ctx, "com.pv.twonkyvideo.app.TwonkyVideoSettings.topLevel");
            return true;

        case R.id.menu_quit:

            if (ctx instanceof Activity) {
                // quit dialog
                ((Activity)ctx).showDialog(0);
            }
            return true;

        case R.id.menu_report_content:

            // report content dialog
            ((Activity)ctx).showDialog(6);
            return true;
        }

        return false;
    }

}
