/*
 * Abstract grid screen that shows the results of one SearchManager2 query as video items and lets
 * the user manage channels through a context menu. onCreate wires the bottom and top bars to this
 * screen, reads sourceId and queryId from the intent, calls the subclass hook loadChannels, and
 * attaches a VideoRiverAdapter to the grid. Results arrive through the Observer update callback.
 * It matches each message against queryId and refills the adapter. A long click records the view
 * and opens the context menu. buildChannelBundle then reads that view's channel row from the
 * adapter cursor to decide whether the channel actions are offered.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ViewFactory;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseVideoGridScreen extends Activity implements
		View.OnCreateContextMenuListener, KeyFilter,
		ListItemClickListener, com.pv.twonkyvideo.ui.ItemActionListener,
		Observer {

	/** Tag for logging only. */
	final String tag = BaseVideoGridScreen.class.getSimpleName();
	/**
	 * Reset to false in update when the message for queryId arrives.
	 */
	protected boolean loading = false;
	protected int offset = 0;

	/**
	 * Static default shared by all instances; pageSize and the initial totalCount both start from
	 * it.
	 */
	protected static int defaultPageSize = 25;
	protected String queryName;
	protected int pageSize = defaultPageSize;
	protected Integer queryId;
	protected String smartlistName;
	protected String channelId;
	protected VideoRiverAdapter adapter;
	protected Integer sourceId;
	protected ViewFactory titleProvider;
	private GridView gridView;
	/**
	 * Set by onLongClick and read in onCreateContextMenu, so the context menu depends on that call
	 * order.
	 */
	private View longClickedView;
	private int pendingRequestId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.screen_base_video_grid);
		BottomBar bottomBar = (BottomBar) findViewById(
				 R.id.video_grid_bottom_bar);
		bottomBar.setBottomBarOnClickListener(this);
		TopItemBar itemBar = (TopItemBar) findViewById(
				R.id.item_top_bar_buttons);
		itemBar.setTopItemBarOnClickListener(this);
		registerForContextMenu(findViewById(
				R.id.gv_content_my_channels));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// -1 marks no source; when extras exist the value is read again below with the same
		// default.
		sourceId = intent.getIntExtra(
				"com.pv.twonkyvideo.sourceId", -1);

		// loadChannels runs before queryId, queryName and the adapter are assigned, so an
		// implementation cannot read them yet.
		loadChannels();
		if (extras != null) {
			// getInt returns 0 for a missing key and autoboxes the result, so queryId is never
			// null once extras exist.
			queryId = extras.getInt(
					"com.pv.twonkyvideo.queryId");
			sourceId = extras.getInt(
					"com.pv.twonkyvideo.sourceId", -1);
			if (queryId != null) {
				queryName = SearchManager2.getInstance()
						.getQueryString(queryId.intValue());
				if (queryName == null) {
					// Fallback query string when SearchManager2 holds none for this id.
					queryName = "alias:video";
				}
			}
		}

		// look up the listing top bar inside the header
		if (titleProvider != null) {
			LinearLayout topBar = (LinearLayout) findViewById(
					R.id.included_top_bar_my_channels);
			topBar.findViewById(R.id.included_top_bar_listing_screen);
		}

		// Bar title
		LinearLayout topBar = (LinearLayout) findViewById(
				R.id.included_top_bar_my_channels);
		TextView titleTextView =
				(TextView) topBar.findViewById(R.id.tv_title_bar);
		titleTextView.setText(titleProvider.getTitle(this));

		gridView = (GridView) findViewById(
				R.id.gv_content_my_channels);
		adapter = new VideoRiverAdapter(this, this, sourceId);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SearchManager2.getInstance().deleteObserver(this);
	}

	protected abstract void loadChannels();

	protected final void clearAdapter() {
		adapter.changeCursor(null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null for a null view. Otherwise it scans the adapter cursor from the first row for
	 * an _id equal, ignoring case, to the view's tag; a matching row counts only if it has a name
	 * column. For example, for a view tagged "12", the row whose _id is "12" supplies name,
	 * applicationId and userId. If a column is absent or no row matches, the values stay empty
	 * strings. The shared cursor is left on the matched row or past the end.
	 */
	public final Bundle buildChannelBundle(final View viewHolder) {
		Bundle bundle = new Bundle();

		if (viewHolder == null) {
			bundle = null;
		} else {
			String viewChannelId = (String) viewHolder.getTag();
			Cursor cur = adapter.getCursor();
			cur.moveToFirst();

			// extract view data
			String name = "";
			int columnIndex;

			columnIndex = cur.getColumnIndex("_id");
			String appId = "";
			String userId = "";

			if (columnIndex != -1) {
				do {
					if (cur.getString(columnIndex)
							.equalsIgnoreCase(viewChannelId)) {
						// match
						int nameColumnIndex = cur.getColumnIndex("name");
						if (nameColumnIndex != -1) {
							int appIdColumnIndex = cur.getColumnIndex(
									"applicationId");
							if (appIdColumnIndex != -1) {
								appId = cur.getString(appIdColumnIndex);
							}
							int userIdColumnIndex = cur.getColumnIndex(
									"userId");
							if (userIdColumnIndex != -1) {
								userId = cur.getString(userIdColumnIndex);
							}
							name = cur.getString(nameColumnIndex);
							break;
						}
					}

				} while (cur.moveToNext());
			}
			bundle.putString(
					"com.pv.twonkyvideo.smartlistName",
					name);
			bundle.putString(
					"com.pv.twonkyvideo.channelApplicationId",
					appId);
			bundle.putString(
					"com.pv.twonkyvideo.userId",
					userId);
		}
		return bundle;
	}

	@Override
	public boolean onSearchRequested() {
		Navigator.startSearch((Context) this, sourceId.intValue(), (Bundle) null);
		return true;
	}

	public void backOnClick(final View view) {
		Log.i(tag, "backOnClick");
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	public void onTwonkyLogoClicked(final View view) {
		Log.i(tag, "onTwonkyLogoClicked()");
		Navigator.openTwonkyHome((Context) this);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		return DialogFactory.createDialog2(this, id, args, this.handler);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return MenuActions.handleMenuItem(item, this);
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu,
			final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		String message = "onCreateContextMenu " + longClickedView;
		if (v != null) {

			View viewHolder = longClickedView;
			// The menu is cleared so only the channel items inflated below can appear, and dialog
			// 19 is removed so no earlier managed instance of it is reused.
			menu.clear();
			removeDialog(19);
			channelId = (String) viewHolder.getTag();
			Bundle bundle = buildChannelBundle(longClickedView);

			smartlistName = bundle.getString(
					"com.pv.twonkyvideo.smartlistName");
			String appId = bundle.getString(
					"com.pv.twonkyvideo.channelApplicationId");
			String userId = bundle.getString(
					"com.pv.twonkyvideo.userId");
			String currentUserId = CredentialStore
					.loadUserId(getApplicationContext());
			// Edit and delete are offered only for a channel with an empty applicationId whose
			// userId equals the stored user id; any other channel gets an empty menu.
			if (channelId != null && appId.length() == 0
					&& currentUserId.contentEquals(userId)) {
				// allow
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.context_menu_channel_item, menu);
			}
		}
	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_edit_channel:
				Bundle bundle = new Bundle();
				bundle.putString(
						"com.pv.twonkyvideo.smartlistName",
						smartlistName);
				// Built directly through onCreateDialog rather than showDialog, using the
				// smartlistName saved when the menu was created, so the activity does not manage
				// this dialog.
				Dialog dialog = onCreateDialog(19, bundle);
				dialog.show();
				return true;
			case R.id.menu_delete_channel:
				deleteChannel();
				return true;
			case R.id.menu_show_tags:
				showTags();
				return true;
			case R.id.menu_options_close_menu:
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	protected abstract void showTags();

	protected abstract boolean deleteChannel();

	@Override
	public void update(final Observable observable, final Object data) {
		String queryMessage = "update: mquery" + queryId;
		String dataMessage = "update: data " + ((Message) data).arg2;
		ControlsHelper.hideLoading(this);

		// Two request ids are checked independently: pendingRequestId for a channel save and
		// queryId for grid results; an arg1 of 0 means success in both.
		if (MessageHelper.matchesMessageArg(data, pendingRequestId)) {
			Message msg = (Message) data;
			if (msg.arg1 == 0) {
				Toast toast = ToastHelper.makeText(getApplicationContext(),
						R.string.str_toast_channel_saved,
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				MessageHelper.showErrorMessage(getApplicationContext(), msg);
			}
		}

		if (MessageHelper.matchesMessageArg(data, queryId.intValue())) {

			this.loading = false;
			Message msg = (Message) data;

			// On success the result count and the cursor are read for the same query id and
			// applied as header rows; on failure the error is shown and the screen closes.
			if (msg.arg1 == 0) {
				// retrieve number of results
				totalCount = SearchManager2.getInstance()
						.getResultCount(queryId.intValue());
				// retrieve data
				Cursor cursor = SearchManager2.getInstance()
						.getResults2(queryId.intValue());
				// fill the grid
				((VideoRiverAdapter) adapter)
						.applyHeaderRows(cursor);
				((VideoRiverAdapter) adapter)
						.notifyDataSetChanged();

			} else {
				MessageHelper.showErrorMessage(getApplicationContext(), msg);
				finish();
			}

		}

	}

	@Override
	public void onLongClick(final View viewToLongClick) {
		longClickedView = viewToLongClick;
		GridView tableLayout = (GridView) findViewById(
				R.id.gv_content_my_channels);
		// onCreateContextMenu runs from this call and reads longClickedView, so the field must be
		// set first.
		openContextMenu(tableLayout);
	}

	@Override
	public final boolean accept(final int id) {
		switch (id) {
			case R.id.top_bar_play_all_id:
				Log.i(tag, "playAllOnClick()");
				// Play all uses the tag of the grid's first child as the query string; an empty
				// grid is logged and still reported as handled.
				View vh = gridView.getChildAt(0);
				if (vh == null) {
					Log.w(tag, "playAllOnClick() no child");
					return true;
				}
				String queryString = (String) vh.getTag();
				Navigator.playVideo(this, queryId.intValue(),
						queryString, sourceId.intValue());
				return true;
			case R.id.top_bar_launch_help_id:
				Navigator.showHelp((Context) this);
				return true;
			default:
				return false;
		}
	}

	private final Handler handler = new BaseVideoGridHandler(this);
	/**
	 * Initialized after pageSize in declaration order, so it starts at 25 until update stores the
	 * real result count.
	 */
	protected int totalCount = pageSize;

}
