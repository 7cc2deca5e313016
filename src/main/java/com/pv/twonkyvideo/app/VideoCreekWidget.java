/*
 * Hosts a horizontal row of video thumbnails backed by a cached cursor, tracks which item is
 * current, and pages in more results on request. setSearchParams must run first: it picks the data
 * source and query that onPause uses to ask for 25 more rows starting at the current row count.
 * The reply arrives through update from SearchManager2, which swaps in the larger cursor via
 * changeCursor and repositions the selection. The current item is kept as an "_id" tag
 * (mCurrentTag) plus a PositionTracker position, and performMove2 turns the two into a pressed
 * view and a scrolled row.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.query.CachedCursor;
import com.pv.twonkyvideo.ui.ViewFactory;

import java.util.Observable;
import java.util.Observer;

/**
 * Also registers itself as an observer of SearchManager2, but only while a load-more request is
 * pending.
 */
public class VideoCreekWidget extends LinearLayout implements AdapterView.OnItemSelectedListener, VideoGridController, Observer {
	static final String TAG = VideoCreekWidget.class.getSimpleName();
	private RiverRow mRiverRow;
	private String mSearchKey;
	private String mSortBy;
	private String mSortOrder;
	private CachedCursor mCursor;
	private View mTouchedView;
	VideoCreekAdapter mAdapter;
	private String mVideoId;
	private int mQueryId;
	/**
	 * Count of loadable rows in the current cursor; while it is zero, onPause requests nothing
	 * more.
	 */
	private int mCount;
	private int mSourceType;
	/**
	 * True from the moment a load-more request is sent until its matching reply is handled in
	 * update.
	 */
	private boolean mLoading = false;
	/**
	 * "_id" of the current item, which is also the tag used to find its view in mRiverRow.
	 */
	private String mCurrentTag;
	/**
	 * Attached to the wrapped ImageCursor in changeCursor and detached in
	 * stopObservingMetadataCursor.
	 */
	CursorListener mMetadataObserver = new com.pv.twonkyvideo.app.CursorListener(this);
	PlaybackScreen mPlaybackScreen;
	private ViewFactory mDataSource;
	private final PositionTracker mSelector;

	public VideoCreekWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mRiverRow = (RiverRow) inflater.inflate(R.layout.includable_video_river_row, null);
		mRiverRow.setCallback(this);
		mRiverRow.setCallbackDuringFling(true);
		mRiverRow.setVisibility(VISIBLE);
		addView(mRiverRow);
	
		// mSourceType is still 0 here because setSearchParams has not run yet.
		mAdapter = new VideoCreekAdapter(context, mSourceType, mRiverRow, this, this);
		mRiverRow.setAdapter(mAdapter);
		mRiverRow.setOnItemSelectedListener(this);
		
		mSelector = new PositionTracker(this);
	}

	public final int getQueryId() {
		return mQueryId;
	}

	@Override
	public final void onResume() {
		// A non-null touched view means a tap is pending: it makes that item current, forwards the
		// tap to the playback screen, then consumes it.
		if (isEmpty()) {
			Log.i(TAG, "image: " + mTouchedView);
			setCurrent((String) mTouchedView.getTag());
			if (mPlaybackScreen != null) {
				mPlaybackScreen.onClick(mTouchedView);
			}
			Log.i(TAG, "button released");
			mTouchedView = null;
		}

	}

	@Override
	public final void onPause() {
		Log.d(TAG, "getMoreQuery() mLoading " + mLoading + ", mCount " + mCount);
		
		// Prevents duplicate requests while one is in flight and skips paging when no rows were
		// counted.
		if (mLoading || mCount == 0) {
			return;
		}

		Log.i(TAG, "loadmore");
		mLoading = true;
		
		// Observe before sending the request so the reply for the new query id reaches update.
		SearchManager2.getInstance().addObserver(this);
		Log.i(TAG, "Load more!");
		Log.i(TAG, "mVideoId: " + mVideoId);
		Log.i(TAG, "mSearchKey: " + mSearchKey);
		Log.i(TAG, "mCursor.getCount(): " + mCursor.getCount());
		Log.i(TAG, "mQueryId: " + mQueryId);
		// Offset is the number of rows already cached, so with 50 rows loaded the request asks for
		// rows 50 to 74; the returned id replaces mQueryId so update can match the reply.
		mQueryId = mDataSource.countItems(mVideoId, mSearchKey, mCursor.getCount(), 25, mSortBy,mSortOrder, mQueryId);

	}

	@Override
	public final boolean isEmpty() {
		return mTouchedView != null;
	}
	
	@Override
	public final void setTouchedView(View v) {
		mTouchedView = v;
		mTouchedView.setPressed(true);
	}

	@Override
	public final void clearSelection() {
		mTouchedView = null;
	}

	@Override
	public final View getSelectedView() {
		return mTouchedView;
	}

	@Override
	public final int getCount() {
		return mSourceType;
	}

	@Override
	public final void refresh() {
		Log.i(TAG, "onLongClick");
		// Shows the touched item's title as a toast and consumes the touch; no toast is shown if
		// the view has no TextView title.
		if (isEmpty()) {
			Log.i(TAG, "image: " + mTouchedView);
			View titleTextView = mTouchedView.findViewById(R.id.tx_item_video_creek_title);
			String title = null;
			if (titleTextView instanceof TextView) {
				title = ((TextView) titleTextView).getText().toString();
			}
			if (title != null)
				ToastHelper.makeText(getContext(), title, 0).show();
			Log.i(TAG, "button released");
			mTouchedView = null;
		}
	}

	public final void setCurrent(String tag) {
		Log.v(TAG, "setCurrent " + tag);
		if (mCursor == null) {
			Log.e(TAG, "setCurrent() ERROR cursor is null");
			return;
		}
		
		// Linear scan comparing each row's "_id" with the tag; a null tag never matches. If
		// nothing matches, the tracker keeps its previous position and performMove2 still runs
		// with it.
		for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
			if (tag != null && tag.equals(CursorBinder.readCursorString(mCursor, "_id", getContext()))) {
				Log.d(TAG, "Cursor position: " + mCursor.getPosition());
				Log.d(TAG, "View position: " + mAdapter.getViewPosition2(mCursor.getPosition()));
				// Converts the cursor row to the adapter's view position before storing it.
				mSelector.setViewPosition(mAdapter.getViewPosition2(mCursor.getPosition()));
				Log.d(TAG, "found");
				break;
			}
		}
		performMove2();
	}

	public final String getCurrentTag() {
		return mCurrentTag;
	}

	private View findCurrentView() {
		Log.v(TAG, "getCurrentView");

		return mRiverRow.findViewWithTag(mCurrentTag);
	}

	private String performMove2() {
		if (mCursor == null) {
			Log.e(TAG, "performMove() ERROR cursor is null");
			return null;
		}

		// If the tracker's data position is outside the cursor, nothing changes and the old tag is
		// returned.
		if (mCursor.moveToPosition(mSelector.getDataPosition())) {
			// The previous view must be looked up before mCurrentTag changes, because the lookup
			// is by tag.
			View previous = findCurrentView();
			mCurrentTag = CursorBinder.readCursorString(mCursor, "_id", getContext());
			View current = findCurrentView();
			// Only un-press the old view when the selection moved to a different view, so
			// re-selecting the same item keeps it pressed.
			if (previous != null && !previous.equals(current)) {
				previous.setPressed(false);
			}

			// Slide to nearest
			mRiverRow.setSelection(mSelector.getViewPosition(), true);
		
			// Re-press a pending touched view, since the selection change above may have cleared
			// its pressed state.
			if (mTouchedView != null) {
				mTouchedView.setPressed(true);
			}
		}
		return mCurrentTag;
	}

	public final String getFirst() {
		Log.v(TAG, "getFirst");
		
		// The return value is not used; performMove2 reads the position back from the tracker.
		mSelector.getFirstViewPosition();

		return performMove2();
	}

	public final void changeCursor(Cursor newCursor) {
		Log.v(TAG, "changeCursor");
		Cursor oldCursor;
		if (newCursor != null) {
			// Detach from the old cursor before mCursor is replaced, otherwise the old ImageCursor
			// keeps calling back.
			stopObservingMetadataCursor();
			// Callers must pass a CachedCursor; any other Cursor type throws here.
			mCursor = (CachedCursor)newCursor;
			oldCursor = mCursor.getWrappedCursor2();
			mCount = 0;
			if (oldCursor instanceof ImageCursor) {
				((ImageCursor) oldCursor).addListener(mMetadataObserver);
				// Count only the entries that are not containers
				if (oldCursor.moveToFirst()) {
					// Counts rows whose isContainer reads "false" ignoring case; rows with true,
					// null or no such column are skipped. For rows false, true, FALSE the count is
					// 2. The scan leaves the wrapped cursor past its last row.
					do {
						int isContainerIndex = oldCursor.getColumnIndex("isContainer");
						if (isContainerIndex != -1) {
							String isContainerStr = oldCursor.getString(isContainerIndex);
							if (isContainerStr != null && isContainerStr.equalsIgnoreCase("false")) {
								mCount++;
							}
						}
					} while (oldCursor.moveToNext());
				}
			} else {
				mCount = mCursor.getCount();
			}
		} else {
			// With a null cursor the previous mCursor and mCount remain and are handed to the
			// adapter again below; clear nulls them first.
			Log.w(TAG, "changeCursor() cursor is null ");
		}

		Log.d(TAG, "changeCursor() count " + mCount);

		if (mAdapter != null) {
			CachedCursor previousCursor = (CachedCursor)mAdapter.getCursor();
			if (mCursor != null && mCursor.getWrappedCursor2() != null && previousCursor != null
					&& mCursor.getWrappedCursor2().equals(previousCursor.getWrappedCursor2())) {
			}

			mAdapter.changeCursor(mCursor);
			mAdapter.notifyDataSetChanged();

			// mLoading is still true while update calls this, so the selection is restored after
			// the larger cursor replaces the old one.
			if (mLoading) {
				// Reposition the selection after more items were loaded.
				performMove2();
			}
			
			if (mPlaybackScreen != null) {
				mPlaybackScreen.onCreekCursorChanged();
			}
		}
	}

	public final void setPlaybackScreen(PlaybackScreen playbackScreen) {
		mPlaybackScreen = playbackScreen;
	}

	@Override
	public final void update(Observable observer, Object data) {
		Log.d(TAG, "update, observer=" + observer.toString() + ", data=" + data.toString());
		
		// Only replies for the pending query id are handled; other notifications are ignored and
		// keep the observer registered.
		if (MessageHelper.matchesMessageArg(data, mQueryId)) {
			Message mData = (Message) data;
			if (mData.arg1 == 0) {
				Log.d(TAG, "update() RESULT_OK");
				Cursor newCursor = SearchManager2.getInstance().getResults2(mQueryId);
				int count = newCursor.getCount();
				
				// The cursor is only swapped when the reply holds rows and its size changed. For
				// example, 25 cached rows and a 50-row reply swaps, while a repeated 25-row reply
				// does not.
				if (mCursor != null && count > 0 && mCursor.getCount() != count) {
					changeCursor(newCursor);
					mLoading = false;
				} 
			}
			// Any matching reply, whether it succeeded or not, ends the loading state and
			// unregisters the observer, so a later onPause can page again.
			mLoading = false;
			SearchManager2.getInstance().deleteObserver(this);
		}
	}
	
	public final void setSearchParams(int queryId, int sourceType, String videoId, String sortBy,
			String sortOrder) {
		mQueryId = queryId;
		mSourceType = sourceType;
		mVideoId = videoId;
		// The video passed in starts out as the current item.
		mCurrentTag = videoId;

		String searchKey = SearchManager2.getInstance().getQueryString(queryId);
		if (searchKey == null) {
			// Fallback key used when SearchManager2 has no query string for this id.
			searchKey = "alias:video";
		}
		mSearchKey = searchKey;
		mSortBy = sortBy;
		mSortOrder = sortOrder;
		
		// Source types 7 and any value not listed only log an error, leaving mDataSource as it was
		// before.
		switch  (mSourceType) {
		
			case 0:
				mDataSource = new WebVideosTab();
				break;
			case 1:
				mDataSource = new MyCollectionVideosTabProvider();
				break;
			case 2:
				mDataSource = new PhoneVideosSource();
				break;
			case 3:
				mDataSource = new FeaturedTabProvider();
				break;	
			case 4:
				mDataSource = new MostViewedSource();
				break;
			case 5:
				mDataSource = new TopRatedTab();
				break;
			case 6:
				mDataSource = new ArtistSource();
				break;
			case 8:
				mDataSource = new MyChannelsSource();
				break;
			case 9:
				mDataSource = new BrowseConfig();
				break;
			case 10:
				mDataSource = new SmartListTab();
				break;
			case 11:
				mDataSource = new BookmarksFeature();
				break;
			case 12:
				mDataSource = new BookmarksEditFeature();
				break;
			default:
				Log.e(TAG, "ERROR: Video creek widget has no data source selected");
				break;
		}
		mLoading = false;
	}

	@Override
	public final void setPosition(int direction) {
	}

	public final int getViewPosition() {
		return mSelector.getViewPosition();
	}

	public final String refreshCurrent() {
		return performMove2();
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		Log.v(TAG, "onItemSelected(), position:" + position);
		// Forward to the row first so it handles its own selection, then press the current item's
		// view and record the new view position in the tracker.
		mRiverRow.onItemSelected(parent, v, position, id);
		
		setCurrentViewPressed(true);
		mSelector.setViewPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Ignored
	}

	@Override
	public void setCurrentViewPressed(boolean b) {
		// The view is found by mCurrentTag, so nothing happens if that item is not currently laid
		// out in the row.
		View current = findCurrentView();
		if (current != null) {
			Log.v(TAG, "setCurrentViewPressed, b=" + b + ", current=" + current.getTag().toString());
			current.setPressed(b);
		}
	}

	public final void clear() {
		Log.v(TAG, "clear()");
		stopObservingMetadataCursor();
		mCursor = null;
		mCount = 0;
		// Passing null here pushes the now-null cursor to the adapter and notifies the playback
		// screen.
		changeCursor(null);
	}

	public final void stopObservingMetadataCursor() {
		Log.i(TAG, "stopObservingMetadataCursor");
		if (mCursor != null && mCursor.getWrappedCursor2() instanceof ImageCursor) {
			((ImageCursor) mCursor.getWrappedCursor2()).removeListener(mMetadataObserver);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters in case a load-more request was still pending when the widget was collected.
		SearchManager2.getInstance().deleteObserver(this);
		super.finalize();
	}

	@Override
	public final void release() {
		// Ignored
	}
}
