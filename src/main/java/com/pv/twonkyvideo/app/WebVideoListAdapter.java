/*
 * Read-only row adapter for bookmark lists that fills each row's four text fields from the current
 * cursor row.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.ui.ItemActionListener;

/**
 * This is a custom CursorAdapter that binds the fields
 * of bookmarks to text views.
 */
public final class WebVideoListAdapter extends WebVideoCursorAdapter {
	
	public WebVideoListAdapter(Context pContext, ItemActionListener pListener) {
		super(pContext, pListener);
	}

	/**
	 * Sets the title, source, duration and creation time of the bookmark.
	 */
	protected final void bindExtraViews(View view, Cursor cursor, Context context){
		// All four views are looked up again on every bind, so a recycled row always shows the
		// current cursor row.
		TextView title = (TextView) view.findViewById(R.id.tx_item_web_video_title);
		TextView source = (TextView) view.findViewById(R.id.tx_item_web_video_source);
		TextView duration = (TextView) view.findViewById(R.id.tx_item_web_video_duration);
		TextView viewed = (TextView) view.findViewById(R.id.tx_item_web_video_viewed);
		CursorBinder.bindCursorField(title, "bookmarkName",
				cursor, null, context);
		CursorBinder.bindCursorField(source, "serviceName",
				cursor, null, context);
		CursorBinder.bindCursorField(duration, "duration",
				cursor, null, context);
		// Only the creation time is bound with the localized str_views text as CursorBinder's
		// extra argument; the other three fields pass null.
		CursorBinder.bindCursorField(viewed, "timeCreated",
				cursor, context.getText(R.string.str_views).toString(), context);
    }
}
