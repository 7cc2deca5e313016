/*
 * Row adapter for editing bookmarks: every row gets a check box in place of the details button.
 * The ids of checked bookmarks are kept in selectedIds, and selectedIdIterator hands them out for
 * a bulk delete. Each check change is also passed on to the item action listener.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.ui.ItemActionListener;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is a custom CursorAdapter that binds the fields
 * of bookmarks to text views and lets the user check bookmarks.
 */
public final class CheckableWebVideoAdapter extends WebVideoCursorAdapter
	implements CompoundButton.OnCheckedChangeListener {

    /**
     * Bookmark ids currently checked; it outlives row recycling, so a row's check state is
     * restored from it when the row is bound.
     */
    private HashSet selectedIds = new HashSet();
    private ItemActionListener listener;

	public CheckableWebVideoAdapter(Context pContext, ItemActionListener pListener) {
		super(pContext, pListener);
	}

	/**
	 * Uses the bookmark id stored in the box's tag, so the tag must be set before the listener is
	 * attached. listener is only assigned in the bindDetailsButton branch that attaches this
	 * listener.
	 */
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.isChecked()) {
			this.selectedIds.add((String)buttonView.getTag());
		} else {
			this.selectedIds.remove((String)buttonView.getTag());
		}

		this.listener.button2OnClick(buttonView);
	}

	/**
	 * BookmarksEditHandler uses this to collect the ids for the delete query.
	 */
	public final Iterator selectedIdIterator() {
		return this.selectedIds.iterator();
	}

	/**
	 * Sets the title, source, duration and creation time of the bookmark.
	 */
	protected final void bindExtraViews(View view, Cursor cursor, Context context){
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
		CursorBinder.bindCursorField(viewed, "timeCreated",
				cursor, context.getText(R.string.str_views).toString(), context);
    }

	/**
	 * Hides the details button and shows a check box tagged with the bookmark id.
	 */
	protected final void bindDetailsButton(String objectId, String parentId, Cursor cursor, View view, ItemActionListener actionListener) {
		View detailsButton = view.findViewById(R.id.ibt_item_web_video_details);
		detailsButton.setVisibility(View.GONE);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.ibt_item_web_video_checkBox);
		int bookmarkIdColumn = cursor.getColumnIndex("bookmarkId");
		// Rows whose cursor has no bookmarkId column keep the check box as the layout has it, with
		// no tag or listener.
		if(bookmarkIdColumn != -1) {
			checkBox.setTag(cursor.getString(bookmarkIdColumn));
			checkBox.setOnCheckedChangeListener(this);
			// The listener is already attached, so restoring the state can call onCheckedChanged;
			// the add or remove leaves selectedIds unchanged because the state comes from the set
			// itself.
			checkBox.setChecked(this.selectedIds.contains(checkBox.getTag()));
			checkBox.setVisibility(View.VISIBLE);
			this.listener = actionListener;
		}
	}
}
