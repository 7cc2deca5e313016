/*
 * Lists the user's channels and keeps the list in step with whether a user id is stored. On each
 * resume it clears the adapter, shows a spinner and registers with SearchManager2. It then picks
 * the online source when CredentialStore has a user id and the offline one otherwise, and
 * loadChannels2 queries the first page of that source. Replies come back through update, which
 * tells them apart by the query id they carry. The observer is dropped in onPause.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.ui.ViewFactory;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

public class MyChannels extends BaseVideoGridScreen implements Observer {
    static final String TAG = MyChannels.class.getSimpleName();
    private ViewFactory onlineSource;
    /**
     * Filled by splitting the comma-separated seeds and seedWeights columns of a detail reply. The
     * values are kept, so a later reply with no row reuses them.
     */
    private String[] seeds;
    private String[] seedWeights;
    int detailQueryId;
    int refreshQueryId;
    String userId;
    /**
     * update compares a message with these ids in this order: channels, pending, refresh, detail,
     * save. Only the first match runs, so two equal ids would only ever reach the earlier branch.
     */
    private int pendingQueryId;
    private int channelsQueryId;
    private int saveQueryId;
    /**
     * Storage for current used description.
     */
    private String description;
    /**
     * Becomes titleProvider when no user id is stored; loadChannels creates it together with
     * onlineSource.
     */
    private ViewFactory offlineSource;

    private Handler handler2 = null;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use music stream when using the volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Passed to every dialog that onCreateDialog builds, so dialogs can post back to a handler
        // built around this activity.
        handler2 = new MyChannelsHandler(this);

        View topBar = findViewById(R.id.included_top_bar_my_channels);
        View logo = topBar.findViewById(R.id.ic_twonky_logo);
        logo.setClickable(true);
  
        ChannelStarterBinder viewBinder = new ChannelStarterBinder(this);
        // The channel starter starts out as the header binder; onResume moves it to the footer
        // while the offline source is active and back to the header when the online source
        // returns.
        adapter.setHeaderBinder(viewBinder);
        
    }

    @Override
    public final void onPause() {
        super.onPause();
        // No replies are handled while paused; onResume registers again before it issues a new
        // query.
        SearchManager2.getInstance().deleteObserver(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        // Old rows are dropped before the new query, so the list is rebuilt on every resume and
        // also when a save reply calls onResume.
        clearAdapter();
        
        ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);

        // set up the callback so we know when the query is finished
        SearchManager2.getInstance().addObserver(this);
        
        // The binders move only when the source actually changes, so resuming again in the same
        // state leaves header and footer as they are. For example, going from online to offline
        // moves the starter from header to footer and clears the header.
        if (!CredentialStore.hasUserId(getApplicationContext())) {
            if (titleProvider != offlineSource) {
                titleProvider = offlineSource;
                CursorViewBinder viewBinder = adapter.getHeaderBinder();
                adapter.setFooterBinder(viewBinder);
                adapter.setHeaderBinder(null);                
            }
        } else {
            if (titleProvider != onlineSource) {
                titleProvider = onlineSource;
                CursorViewBinder viewBinder = adapter.getFooterBinder();
                adapter.setHeaderBinder(viewBinder);
                adapter.setFooterBinder(null);
            }
        }
        
        // Observable.addObserver skips an observer that is already registered, so the second
        // registration in loadChannels2 adds no duplicate entry.
        loadChannels2();
    }

    @Override
    public final boolean deleteChannel() {

        // Builds dialog 3 directly through onCreateDialog, not through showDialog, so a new dialog
        // is created on every call instead of being reused.
        Dialog d = onCreateDialog(3);
        d.show();

        return true;
    }

    public final void homeOnClick(View v) {
        Log.i(TAG, "home()");
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public void backOnClick(View v) {
        Log.i(TAG, "backOnClick");
        finish();
    }

    public final void helpOnClick(View v) {
        Log.i(TAG, "help()");
        Navigator.showHelp(getApplication());
    }

    @Override
    public final boolean onSearchRequested() {
        Navigator.startSearch(this, 3, null);
        return true;
    }

    @Override
    public final void update(Observable observable, Object data) {
        // The spinner is hidden for every notification, including ones for queries this screen did
        // not start.
        ControlsHelper.hideLoading(this);

        if (observable instanceof SearchManager2) {
            if (MessageHelper.matchesMessageArg(data, channelsQueryId)) {
                Message msg = (Message) data;
                // Any result opens the results screen. When there are none, arg1 of 0 means an
                // empty but successful query and shows dialog 22; any other arg1 is shown as an
                // error message.
                if (SearchManager2.getInstance().getResultCount(channelsQueryId) > 0) {
                    Navigator.openResults(this, channelsQueryId, null, 3);
                } else if (msg.arg1 == 0) {
                    // no data
                    showDialog(22);
                } else {
                    // query error
                    MessageHelper.showErrorMessage(this, msg);
                }
            } else if (MessageHelper.matchesMessageArg(data, pendingQueryId)) {
                // nothing to do
            } else if (MessageHelper.matchesMessageArg(data, refreshQueryId)) {
                // A finished refresh is followed by a fresh first-page load from the current
                // titleProvider.
                loadChannels2();
            } else if (MessageHelper.matchesMessageArg(data, detailQueryId)) {
                // Reads description, seeds and seed weights from the first row; the last two are
                // comma-separated strings. These columns must be present and non-null. With a null or
                // empty cursor, the update is still sent with the previously stored values, if any.
                Cursor cursor = SearchManager2.getInstance().getResults2(detailQueryId);
                if (cursor != null && cursor.moveToFirst()) {
                    description = cursor
                            .getString(cursor
                                    .getColumnIndex("description"));
                    seeds = cursor
                            .getString(
                                    cursor.getColumnIndex("seeds"))
                            .split(",");

                    seedWeights = cursor
                            .getString(
                                    cursor.getColumnIndex(
                                            "seedWeights"))
                            .split(",");

                }
                // Updating channel
                if (seeds != null) {
                    // The update is sent only once seeds are known, from this cursor or an earlier
                    // reply. Its reply arrives under saveQueryId.
                    saveQueryId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistUpdate(
                            channelId, userId, description, seeds, seedWeights), 3);
                }
            } else if (MessageHelper.matchesMessageArg(data, saveQueryId)) {
                // Runs the whole resume path again, including super.onResume: the adapter is
                // cleared, the spinner shown and the channel list reloaded.
                onResume();
            } else if (data instanceof Message) {
                Message msg = (Message) data;
                String.valueOf(msg.arg1);
                String.valueOf(msg.arg2);
            }
        }

        // The base class gets every notification after the branches above have run, whether or not
        // one matched.
        super.update(observable, data);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Both onCreateDialog overloads end here; a null args bundle is passed when the
        // one-argument form is used.
        Dialog dialog = DialogFactory.createDialog2(this, id, args, handler2);
        return dialog;
    }

    @Override
    protected final void showTags() {
        // channelId is the tag of the last item clicked in onItemClick.
        Navigator.showTags(this, channelId);
    }

    @Override
    public final void onTwonkyLogoClicked(View v) {
        Log.i(TAG, "onTwonkyLogoClicked()");
        Navigator.openTwonkyHome(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return MenuActions.handleMenuItem(item, this);
    }

    @Override
    protected final void loadChannels() {
        // Both sources are created here, and the online one is the default; onResume switches to
        // the offline one if no user id is stored.
        onlineSource = new MyChannelsSource();
        offlineSource = new ChannelsTabProvider();

        // online first, offline fallback in case there is no user id
        titleProvider = onlineSource;
    }

    /**
     * The id of this query goes into the inherited queryId field, which none of the branches in
     * update compare with; its reply reaches only super.update.
     */
    private void loadChannels2() {
        // set up the callback so we know when the query is finished
        SearchManager2.getInstance().addObserver(this);

        // do the query
        queryId = titleProvider.countItemsByName(null, null, 0, pageSize, null, null, null);
    }

    @Override
    public final void onItemClick(View tv, String id, int rowId) {
        // The tapped view's tag is kept as channelId, which showTags and the smartlist update also
        // use.
        channelId = (String) tv.getTag();
        Navigator.playVideo(this, detailQueryId, channelId, 3);
    }

    @Override
    public final void onItemMenuClick(View v, String id, int rowId) {
        View selectedItem = v;

        // A tap on an inner button view without a tag falls back to its parent, whose tag gives
        // the channel id.
        if (v.getTag() == null) {
            // onTouch occurred on an external button imageview
            // get parent, assumption - parent is main item
            selectedItem = (View) v.getParent();
        }

        Bundle options = buildChannelBundle(v);
        // The new channel screen is told there is a session only while the online source is
        // active.
        boolean hasSession = titleProvider == onlineSource;
        startActivity(Navigator.createChannelIntent(this,
                    (String) selectedItem.getTag(), options, hasSession));
    }

    @Override
    public final void button2OnClick(View v) {
    }
    
    @Override
    public final void onItemClick2(int rowId, View v) {
        // Any item-level click of this kind opens search, the same as the search key.
        onSearchRequested();
    }
}
