/*
 * A bookmark editing screen, built on the base list with data source 12. It counts the ticked
 * checkboxes to show or hide the left bottom-bar button, which opens dialog 40 with its own
 * handler. Back, the right button and empty results all return result 16 with the current query id
 * and position 0; the caller's onActivityResult reuses that query.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observer;

public class BookmarksEditScreen extends BaseVideoListScreen {

	private static final String logTag3 = BookmarksEditScreen.class
			.getSimpleName();

	/**
	 * Not read or written in this class.
	 */
	int sortIndex;

	/**
	 * Goes up and down with each checkbox toggle, and starts at 0.
	 */
	private int checkedCount = 0;

	final Handler dialogHandler = new BookmarksEditHandler(this);

	final Observer bookmarksObserver = new BookmarkRemovalObserver(this);

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent != null) {
			// Applied after super.onCreate has issued its first query, so the sort applies to
			// later queries such as refresh or paging.
			setOrderBy(intent.getStringExtra("com.pv.twonkyvideo.orderBy"));
			setOrderDirection(intent.getStringExtra("com.pv.twonkyvideo.orderDirection"));
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// Detaches the removal observer when the screen stops.
		SearchManager2.getInstance().deleteObserver(bookmarksObserver);
	}

	@Override
	public final void onItemClick(View v, String itemId, int position) {

	}

	@Override
	public final void onEmptyResults() {

		// Puts the latest result of the current query into the adapter before returning it to the
		// caller.
		Cursor cursor = SearchManager2.getInstance().getResults2(
				getQueryId().intValue());

		((CursorAdapter) getListAdapter()).changeCursor(cursor);

		finishWithResult();
	}

	@Override
	public final void button2OnClick(View checkbox) {
		if (((CheckBox) checkbox).isChecked()) {
			checkedCount++;
		} else {
			checkedCount--;
		}

		BottomBar b = ((BottomBar) findViewById(R.id.listing_screen_bottom_bar));

		// The left button is visible only while at least one item is ticked.
		if (checkedCount > 0) {
			b.setButtonVisibility(0, View.VISIBLE);
		} else {
			b.setButtonVisibility(0, View.INVISIBLE);
		}
	}

	@Override
	public final void onItemClick2(int itemId, View v) {
		switch (itemId) {
		case 0:
			Log.i(logTag3, "onClick() left button");
			Dialog dialog = DialogFactory.createDialog2(this, 40,
					null, dialogHandler);
			if (dialog != null) {
				dialog.show();
			}
			break;
		case 1:
			Log.i(logTag3, "onClick() center button");
			break;
		case 2:
			Log.i(logTag3, "onClick() right button");
			finishWithResult();
			break;
		default:
			break;
		}
	}

	private final void finishWithResult() {
		// The query id lets the calling list show the same cached cursor; position 0 selects the
		// first row.
		Intent intent = new Intent(this, BookmarksEditScreen.class);

		intent.putExtra("com.pv.twonkyvideo.queryId", getQueryId());

		intent.putExtra("com.pv.twonkyvideo.position", 0);
		setResult(16, intent);
		finish();
	}

	@Override
	public final void onBackPressed() {
		finishWithResult();
	}

	@Override
	public final void backOnClick(View v) {
		Log.i(logTag3, "backOnClick");
		finishWithResult();
	}

	@Override
	public void onLongClick(View v) {

	}
}
