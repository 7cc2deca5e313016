/*
 * Shows a paged list of videos from one of several data sources, chosen by the sourceId read from
 * the launching intent. onCreate reads the intent and picks the data source, the adapter and the
 * title, then refresh issues the first query; the query id is kept in queryId. SearchManager2
 * later calls update as an Observer, which shows the cursor, records totalCount, or sends the
 * empty or error path through the handler. onScroll asks for the next 25 rows once the list end is
 * visible. onPause detaches the observer and onResume re-attaches it, redoing a load that was cut
 * off.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses must implement onEmptyResults, and may override createHeaderView, refresh and the
 * click handlers.
 */
public abstract class BaseVideoListScreen extends SearchResultsBase implements
		AbsListView.OnScrollListener, KeyFilter, ListItemClickListener,
		com.pv.twonkyvideo.ui.ItemActionListener, Observer {

	private static final String logTag = BaseVideoListScreen.class
			.getSimpleName();

	/**
	 * Set only when sourceId is 10, and then shown as the title.
	 */
	private String smartlistName;
	/**
	 * When sourceId is 10 this id also replaces searchKey, so the smartlist id is what gets
	 * queried.
	 */
	String smartlistId;

	private com.pv.twonkyvideo.ui.ViewFactory dataSource;

	String title;
	/**
	 * Falls back to "alias:video" when no key is given; update compares against that literal to
	 * pick the empty-result path.
	 */
	String searchKey;
	private String searchFilter;
	String videoId;
	private String orderBy;
	private String orderDirection;
	Integer sourceId;

	boolean hiddenTopBar;

	/**
	 * Id of the latest list query, replaced on every refresh and page request; update handles
	 * results only for the current id.
	 */
	private Integer queryId;
	/**
	 * Id of the smartlist update query sent from update; its completion renames the title.
	 */
	private int derivedQueryId;
	/**
	 * Neither id is assigned in this class, so both stay 0 unless set from outside.
	 */
	int requestId;
	int detailQueryId;

	CursorAdapter cursorAdapter;

	View footerView;

	/**
	 * Starts true so no page is requested before the first result arrives; it keeps one list query
	 * in flight at a time.
	 */
	private boolean loading = true;
	/**
	 * Stays true until onResume, so onScroll does not page while the screen is not in front.
	 */
	private boolean paused = true;

	/**
	 * Set when onPause interrupts a load, so onResume calls refresh again.
	 */
	private boolean reloadOnResume = false;
	/**
	 * Once set, onScroll stops paging for the life of the screen.
	 */
	private boolean listEmpty = false;

	private boolean hasSearchKey = false;
	private boolean resultsShown = false;

	/**
	 * Text shown beside the footer spinner; setDiscoveryFooterText swaps it.
	 */
	private int footerTextResId = R.string.str_tv_loading;

	/**
	 * Set once, from the first successful result, and used to stop paging at the end of the
	 * results.
	 */
	private int totalCount = 0;
	/**
	 * End of the latest requested window; each request starts at loadOffset - 25 and asks for 25
	 * rows.
	 */
	private int loadOffset;

	private final VideoListHandler handler = new VideoListHandler(this);

	/**
	 * Called when the list has no results.
	 */
	public abstract void onEmptyResults();

	protected final void finishLoading() {
		loading = false;
	}

	protected final String getSmartlistId() {
		return smartlistId;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 rows, 8 visible from row 2 gives 2 + 8 >= 10, so the end has been reached.
		boolean reachedEndOfList = firstVisibleItem + visibleItemCount >= totalItemCount;
		// While totalCount is still 0 this is always true (25 >= 0), so no page is requested
		// before the first count arrives.
		boolean reachedEndOfResults = loadOffset >= totalCount;

		if (reachedEndOfList && !loading && !reachedEndOfResults && !paused
				&& !listEmpty) {
			// Setting loading first blocks further scroll events until update clears it.
			loading = true;
			// Example: after the first page loadOffset becomes 50, so the next request is rows 25
			// to 49.
			loadOffset += 25;
			SearchManager2.getInstance().addObserver(this);
			// The new query id replaces queryId, so update now waits for this page and ignores the
			// previous query.
			setQueryId(dataSource.countItems(videoId, searchKey, loadOffset
					- 25, 25, orderBy,
					orderDirection, queryId.intValue()));
			showFooterSpinner(getListView());
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected final Integer getQueryId() {
		String queryIdLog = "getQueryId " + queryId;
		return queryId;
	}

	// / CALLBACKS///////////////////////////////
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Without an intent the screen finishes at once (see the else branch).
		Intent intent = getIntent();
		if (intent != null) {

			setContentView(R.layout.screen_web_videos);

			getListView().getRootView().setVisibility(View.VISIBLE);
			this.footerView = LayoutInflater.from(this).inflate(
					R.layout.item_video_list_footer, null);

			showFooterSpinner(getListView());

			if (createHeaderView() != null) {
				getListView().addHeaderView(createHeaderView());
			}

			if (intent.getBooleanExtra(
					"com.pv.twonkyvideo.hiddenTopbar", false)) {
				findViewById(R.id.included_top_bar_listing_screen)
						.setVisibility(View.GONE);
				hiddenTopBar = true;

			}

			BottomBar bottomBar = (BottomBar) findViewById(R.id.listing_screen_bottom_bar);
			bottomBar.setBottomBarOnClickListener(this);

			TopItemBar topItemBar = (TopItemBar) findViewById(R.id.item_top_bar_buttons);
			topItemBar.setTopItemBarOnClickListener(this);

			searchFilter = null;

			// A system search carries the key in QUERY and the source and video ids in the
			// APP_DATA bundle, where sourceId defaults to 0 rather than -1.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

				searchKey = intent.getStringExtra(SearchManager.QUERY);
				sourceId = intent.getBundleExtra(
						SearchManager.APP_DATA).getInt(
						"com.pv.twonkyvideo.sourceId", 0);

				videoId = intent.getBundleExtra(SearchManager.APP_DATA)
						.getString("com.pv.twonkyvideo.videoId");

			} else {

				videoId = intent.getStringExtra("com.pv.twonkyvideo.videoId");

				// -1 means no source id; it skips data source setup, and refresh then finishes the
				// screen.
				sourceId = intent.getIntExtra("com.pv.twonkyvideo.sourceId", -1);

				searchKey = intent.getStringExtra("com.pv.twonkyvideo.searchKey");

				if (sourceId.intValue() == 10) {
					smartlistId = intent.getStringExtra("com.pv.twonkyvideo.smartlistId");
					String smartlistLog = "smartlist id " + smartlistId;
					smartlistName = intent.getStringExtra("com.pv.twonkyvideo.smartlistName");
					smartlistLog = "smartlist name " + smartlistName;
					searchKey = smartlistId;
				}

			}

			// hasSearchKey stays false for the default key, and it decides the title, the bottom
			// bar and whether resultsShown is set.
			if (searchKey == null) {
				searchKey = "alias:video";
			} else {
				hasSearchKey = true;
			}

			if (sourceId.intValue() != -1) {

				createDataSource();
				// createDataSource has already called finish for an unknown id, so onCreate stops
				// here.
				if (dataSource == null) {
					return;
				}

				cursorAdapter = dataSource.createAdapter(
						getApplicationContext(), this);

				setListAdapter(cursorAdapter);
				// A search inside source 1 hides the bottom bar; otherwise the data source
				// configures it.
				if (sourceId.intValue() == 1
						&& hasSearchKey) {
					bottomBar.setVisibility(View.GONE);
				} else {
					dataSource.attachBottomBar(bottomBar);
				}

				String dataSourceLog = "onStart: " + dataSource.getClass().getName();

			}
			String searchKeyLog = "SearchKey: " + searchKey;

			TextView tw = (TextView) findViewById(R.id.tv_title_bar);

			// Title by source: 6 more videos, 2 phone videos or phone search, 10 smartlist name
			// plus a channel label, 11 and 12 bookmarks, otherwise the search title or the data
			// source's own title.
			if (sourceId.intValue() == 6) {
				tw.setText(getString(R.string.str_tv_subtitle_more_videos));
			} else if (sourceId.intValue() == 2) {
				if (hasSearchKey) {
					tw.setText(String
							.format(getString(R.string.str_tv_title_search_results_my_phone),
							searchKey
									.toUpperCase(getApplicationContext()
											.getResources()
											.getConfiguration().locale)));
					resultsShown = true;
				} else {
					tw.setText(getString(R.string.str_tv_my_phone_videos));
				}
			} else if (sourceId.intValue() == 10) {
				TextView tw2 = (TextView) findViewById(R.id.tv_title_bar_last);
				tw2.setText(getString(R.string.str_title_channel));
				tw.setText(smartlistName);
				tw2.setVisibility(View.VISIBLE);
			} else if (sourceId.intValue() == 11) {
				tw.setText(getString(R.string.str_bt_bookmarks_button_label));
			} else if (sourceId.intValue() == 12) {
				tw.setText(getString(R.string.str_bt_bookmarks_button_label));
			} else if (hasSearchKey) {
				tw.setText(String.format(
						getString(R.string.str_tv_title_results), searchKey));
				resultsShown = true;
			} else if (dataSource != null) {
				tw.setText(dataSource.getTitle(this));
			}

			getListView().setOnScrollListener(this);

			// Stays paused until onResume, so early scroll events do not trigger paging.
			paused = true;

			// Must be 25 before refresh so that the first request starts at offset 0.
			loadOffset = 25;

			refresh();

			// The navigation bar is hidden in the base screen; the inner lookup uses the same id
			// and so returns the bar itself.
			View findViewById = findViewById(R.id.ll_navigation_bar);

			if (findViewById != null) {
				findViewById.findViewById(R.id.ll_navigation_bar)
						.setVisibility(View.GONE);
			}

		} else {
			Log.e(logTag, "No intent");
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	protected View createHeaderView() {
		return null;
	}

	/**
	 * Sends handler message 50 and issues a query for the window ending at loadOffset. The new
	 * query id is stored in queryId and also copied into the intent extras.
	 */
	protected void refresh() {

		// sourceId must have been set by onCreate, because it is unboxed here.
		if (sourceId.intValue() != -1) {
			loading = true;

			Message msg = handler.obtainMessage(50, 0, 0);
			handler.sendMessage(msg);

			setQueryId(dataSource.countItemsByName(videoId, searchKey, loadOffset
					- 25, 25,
					searchFilter, orderBy, orderDirection));
			getIntent().putExtra("com.pv.twonkyvideo.queryId",
					getQueryId().intValue());
		} else {
			finish();
			Log.e(logTag, "No source id");
		}
	}

	@Override
	protected final void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {

		if (dataSource != null) {
			String destroyLog = "onDestroy: " + dataSource.getClass().getName();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (dataSource != null) {
			String pauseLog = "onPause: " + dataSource.getClass().getName();
		}
		// The observer is detached, so results that arrive while paused are not seen. That is why
		// an in-flight load is marked for reload.
		super.onPause();

		SearchManager2.getInstance().deleteObserver(this);

		ImageCache.getInstance().shutdown();
		paused = true;

		if (loading) {
			reloadOnResume = true;
			hideLoadingIndicator();
		}
	}

	@Override
	protected void onResume() {

		// Re-attached before the cached cursor is read, so a result that finishes now still
		// reaches update.
		SearchManager2.getInstance().addObserver(this);

		if (dataSource != null) {
			String resumeLog = "onResume: " + dataSource.getClass().getName();
			if (getQueryId() != null) {

				Cursor cachedCursor = SearchManager2.getInstance().getResults2(
						getQueryId().intValue());

				// Shows the cached result for the current query so the list reappears without a
				// new request.
				if (cachedCursor != null && !cachedCursor.isClosed()) {

					showCursor(cachedCursor);
				} else {
					Log.w(logTag, "onResume: cursor is closed");
				}
			}
		}

		super.onResume();

		getListView().setVisibility(View.VISIBLE);
		// paused is cleared only after super.onResume, which lets onScroll page again.
		paused = false;

		if (reloadOnResume) {
			refresh();
			reloadOnResume = false;
		}

		// A hidden top bar needs the bottom bar re-laid out; PreDrawPadder runs before the next
		// draw.
		if (hiddenTopBar) {
			final ViewGroup parentLayout = (ViewGroup) findViewById(R.id.listing_screen_bottom_bar);
			ViewTreeObserver obs = parentLayout.getViewTreeObserver();
			obs.addOnPreDrawListener(new PreDrawPadder(this, parentLayout));
		}

	}

	@Override
	public final void onLowMemory() {
		Log.w(logTag, "onLowMemory: " + dataSource.getClass().getName());
		super.onLowMemory();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		if (dataSource != null) {
			String stopLog = "onStop: " + dataSource.getClass().getName();
		}
		super.onStop();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called by SearchManager2 for every finished query, with a Message as data. Each block
	 * matches the message against one of the stored ids, and on a match arg1 of 0 takes the
	 * success path.
	 */
	@Override
	public void update(Observable observable, Object data) {

		String queryIdLog = "mquery: " + getQueryId();
		String dataLog = "data: " + ((Message) data).arg2;

		if (MessageHelper.matchesMessageArg(data, requestId)) {
			Message msg = (Message) data;
			if (msg.arg1 == 0) {
				handler.sendEmptyMessage(110);
			} else {
				MessageHelper.showErrorMessage(getApplicationContext(), msg);
			}
		}

		// The first row supplies the description, seeds and seed weights. The seeds and weights
		// are comma-separated and split into parallel arrays for the smartlist update.
		if (MessageHelper.matchesMessageArg(data, detailQueryId)) {

			Cursor cursor = SearchManager2.getInstance().getResults2(
					detailQueryId);

			if (cursor != null && cursor.moveToFirst()) {


				String desc = cursor.getString(cursor
						.getColumnIndex("description"));

				String seeds = cursor.getString(cursor
						.getColumnIndex("seeds"));

				String weights = cursor.getString(cursor
						.getColumnIndex("seedWeights"));

				derivedQueryId = SearchManager2.getInstance().doQuery(
						QueryBuilder.buildSmartlistUpdate(smartlistId, title,
								desc, seeds.split(","), weights.split(",")), 3);
			}

		}

		// After a successful smartlist update the stored title becomes the smartlist name in the
		// title bar.
		if (MessageHelper.matchesMessageArg(data, derivedQueryId)) {
			if (((Message) data).arg1 == 0) {
				smartlistName = title;
				((TextView) findViewById(R.id.tv_title_bar))
						.setText(smartlistName);
			}
		}

		// queryId must already be set (refresh sets it in onCreate), because it is unboxed here.
		if (MessageHelper.matchesMessageArg(data, getQueryId().intValue())) {
			handler.sendEmptyMessage(51);
			// Clearing loading here is what lets onScroll request the next page.
			loading = false;

			hideFooterSpinner(getListView());

			Message msg = (Message) data;
			if (msg.arg1 == 0) {
				Cursor resultsCursor = SearchManager2.getInstance().getResults2(
						getQueryId().intValue());

				// Only the first success sets totalCount; later pages keep it.
				if (totalCount == 0) {
					totalCount = SearchManager2.getInstance().getResultCount(
							getQueryId().intValue());
				}

				// A non-empty cursor is shown; an empty one takes a path by key: a real search key
				// clears the list and sends message 34, while the default key sends message 130.
				if (resultsCursor != null && resultsCursor.getCount() > 0) {

					showCursor(resultsCursor);
				} else if (!searchKey.equals("alias:video")) {

					listEmpty = true;
					showCursor(null);

					handler.sendEmptyMessage(34);
				} else {
					listEmpty = true;
					handler.sendEmptyMessage(130);
				}

			} else if (msg.arg1 == 5
					|| msg.arg1 == 29) {

				// arg1 of 5 or 29 is treated like an empty result, but with the default key
				// message 130 is sent only while totalCount is 0.
				listEmpty = true;

				if (!searchKey.equals("alias:video")) {
					showCursor(null);

					handler.sendEmptyMessage(34);
				} else if (totalCount == 0) {
					handler.sendEmptyMessage(130);
				}

			} else {
				// Any other code shows an error and closes the screen.
				listEmpty = true;
				MessageHelper.showErrorMessage(getApplicationContext(), msg);
				finish();
			}

		}
	}

	/**
	 * Maps sourceId to its ViewFactory. Id 7 and any other id not listed call finish and leave
	 * dataSource null.
	 */
	protected void createDataSource() {

		switch (sourceId) {
		case 0:
			dataSource = new WebVideosTab();
			break;
		case 1:
			dataSource = new MyCollectionVideosTabProvider();
			break;
		case 2:
			dataSource = new PhoneVideosSource();
			break;
		case 3:
			dataSource = new MyChannelsSource();
			break;
		case 4:
			dataSource = new MostViewedSource();
			break;
		case 5:
			dataSource = new TopRatedTab();
			break;
		case 6:
			dataSource = new ArtistSource();
			break;
		case 8:
			dataSource = new FeaturedTabProvider();
			break;
		case 9:
			dataSource = new BrowseConfig();
			break;
		case 10:
			dataSource = new SmartListTab();
			break;
		case 11:
			dataSource = new BookmarksFeature();
			break;
		case 12:
			dataSource = new BookmarksEditFeature();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(View v, String itemId, int position) {
		// Only itemId "1" plays; the video id comes from the view tag.
		if (itemId.equals("1")) {
			Navigator.playVideo(this, getQueryId().intValue(), (String) v.getTag(),
					sourceId.intValue());
		}
	}

	@Override
	public void onItemMenuClick(View v, String itemId, int position) {

		if (itemId.equals("1")) {
			Navigator.openVideoDetails(this.getApplicationContext(), v.getTag()
					.toString(), sourceId.intValue(), getQueryId(), null);
		}

	}

	@Override
	public void button2OnClick(View view) {

	}

	@Override
	public void onItemClick2(int itemId, View v) {
		switch (itemId) {
		case 0:
			Log.i(logTag, "onClick() left button");
			// Left button opens search, and right button creates a smartlist from the current key.
			onSearchRequested();
			break;
		case 1:
			Log.i(logTag, "onClick() center button");
			break;
		case 2:
			Log.i(logTag, "onClick() right button");
			createSmartlist();
			break;
		default:
			break;
		}
	}

	public void backOnClick(View v) {
		Log.i(logTag, "backOnClick");
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		Log.i(logTag, "onSearchRequested");

		Navigator.startSearch(this, sourceId.intValue(), null);

		// A results screen closes itself once a new search starts.
		if (resultsShown) {
			finish();
		}

		return true;
	}

	// / BUTTON HANDLERS/////////////////////////////////////

	public final void onTwonkyLogoClicked(View v) {
		Log.i(logTag, "onTwonkyLogoClicked()");
		openTwonkyHome();
	}

	public final void openTwonkyHome() {
		Navigator.openTwonkyHome(this);
	}

	// ///MENU HANDLING///////////////////////////////

	/**
	 * Initialize the contents of the Activity's standard options menu.
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		Log.i(logTag, "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	/**
	 * This method is called whenever an item in your options menu is selected.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return MenuActions.handleMenuItem(item, this);
	}

	// ///DIALOGS//////////////////////////////////////////
	@Override
	protected final Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	/**
	 * Create dialogs.
	 */
	@Override
	protected final Dialog onCreateDialog(final int id, Bundle bundle) {
		// Every dialog gets the shared handler, so dialog actions come back through
		// VideoListHandler.
		return DialogFactory.createDialog2(this, id, bundle, handler);
	}

	protected final void showCursor(Cursor cursor) {
		// Runs on the UI thread, so update can call it from whatever thread notifies it.
		runOnUiThread(new CursorUpdater(this, cursor));
	}

	protected final CursorAdapter getCursorAdapter() {
		return cursorAdapter;
	}

	public final void setQueryId(Integer queryId) {
		String queryIdLog = "setQueryId " + queryId;
		this.queryId = queryId;
	}

	public final void setDataSource(com.pv.twonkyvideo.ui.ViewFactory dataSource) {
		this.dataSource = dataSource;
	}

	public final com.pv.twonkyvideo.ui.ViewFactory getDataSource() {
		return dataSource;
	}

	/**
	 * false shows the centred spinner and drops the footer. true shows the footer spinner only if
	 * no footer is attached, then hides the centred one.
	 */
	protected final void setLoadingIndicator(boolean isLoadingMore) {
		if (!isLoadingMore) {

			ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
			hideFooterSpinner(getListView());
		} else if (getListView().getFooterViewsCount() <= 0) {
			showFooterSpinner(getListView());
			ControlsHelper.hideLoading(this);
		}
	}

	/**
	 * Takes the wait indicator away once the user has chosen in dialog 30 to go to the new
	 * channel, and opens the channels.
	 */
	final void dismissWaitDialog() {
		hideLoadingIndicator();
		Navigator.openFollowUpScreen(this);
	}

	protected final void hideLoadingIndicator() {
		ControlsHelper.hideLoading(this);
		hideFooterSpinner(getListView());
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// From request code 0, result 15 reloads the list and result 14 closes this screen too.
		if (requestCode == 0) {
			if (resultCode == 15) {
				refresh();

			} else if (resultCode == 14) {
				finish();
			}
		}

		// BookmarksEditScreen returns result 16 with the query id and position 0.
		if (requestCode == 16
				&& resultCode == 16) {

			int queryId = data.getIntExtra("com.pv.twonkyvideo.queryId", -1);
			int pos = data.getIntExtra("com.pv.twonkyvideo.position", -1);

			// If either extra is missing (-1), the list is rebuilt by refresh instead.
			if (queryId == -1 || pos == -1) {
				refresh();
			} else {
				// Reuses the returning screen's query and its cached cursor, so no new request is
				// made.
				setQueryId(queryId);
				Cursor cachedCursor = SearchManager2.getInstance().getResults2(
						getQueryId().intValue());
				setSelection(pos);
				showCursor(cachedCursor);
				String positionLog = "cursor changed, query position" + queryId + " "
						+ pos;
			}
		}
	}

	private void showFooterSpinner(ListView listView) {

		// Adds the footer each time it is called; the animation starts in a posted runnable, after
		// the view is attached.
		listView.addFooterView(footerView);
		final ImageView progressBar = (ImageView) footerView
				.findViewById(R.id.imgv_view_footer_spinner);
		if (progressBar != null) {
			TextView tw = (TextView) footerView.findViewById(R.id.tv_footer_spinner);
			if (tw != null) {
				 tw.setText(footerTextResId);
			}

			Animation hyperspaceJump = AnimationUtils.loadAnimation(this,
					R.anim.rotation);
			progressBar.post(new DeferredAnimationStart(this, progressBar,
					hyperspaceJump));
		}
	}

	protected final void hideFooterSpinner(ListView listView) {
		final ImageView progressBar = (ImageView) footerView
				.findViewById(R.id.imgv_view_footer_spinner);
		// Removal runs on the UI thread because update calls this method.
		runOnUiThread(new FooterRemover(this, progressBar, listView));
	}

	@Override
	public boolean accept(int flag) {
		return false;
	}

	protected final void createSmartlist() {
		Log.i(logTag, "makeSmartlist");
		// Without a stored user id dialog 9 is shown. Otherwise dialog 5 opens with its name field
		// filled with the search key and the cursor at the end.
		if (!CredentialStore.hasUserId(getApplicationContext())) {
			Dialog dialog = DialogFactory.createDialog2(BaseVideoListScreen.this,
					9, null, handler);
			if (dialog != null) {
				dialog.show();
			}
		} else {
			Dialog dialog = DialogFactory.createDialog2(this,
					5, null, handler);
			EditText et = (EditText) dialog
					.findViewById(R.id.etx_channel_name);
			et.setText(searchKey);
			et.setSelection(et.getText().length());
			dialog.show();
		}
	}

	public final boolean isResultsShown() {
		return resultsShown;
	}

	public final String getSmartlistName() {
		return smartlistName;
	}

	public final void setDiscoveryFooterText() {
		// Takes effect the next time the footer spinner is shown.
		footerTextResId = R.string.str_tv_footer_my_collection_servers_discovery;
	}

	public final String getOrderBy() {
		return orderBy;
	}

	public final void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public final String getOrderDirection() {
		return orderDirection;
	}

	public final void setOrderDirection(String orderDirection) {
		this.orderDirection = orderDirection;
	}
}
