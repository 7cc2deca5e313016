/*
 * Shows one server's video collection as a list, either as a folder browse or as search results.
 * onCreate reads the server, item id and optional search text from the intent, sets the title and
 * shows a wait dialog. refresh registers this screen with the SearchManager2 singleton and starts
 * a count query, keeping its query id. update takes only replies for that id: it then shows the
 * cached cursor, hands empty results to handler4, or closes the screen on errors. Row clicks move
 * mCursor to the tapped row, then open a folder, play the video or open its details. The cursor
 * listener and content observer move from the old cursor wrapper to each new one, and are dropped
 * when the screen finishes.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pv.b.b.CursorListener;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.query.BrowseLoader;
import com.pv.twonkyvideo.query.CachedCursor;
import com.pv.twonkyvideo.twonky.ExtraInfoProvider;
import com.pv.twonkyvideo.twonky.TmsCursorWrapper;
import com.pv.twonkyvideo.ui.ItemActionListener;

import java.util.Observable;
import java.util.Observer;

import junit.framework.Assert;

/**
 * I am a class that shows the My Collection videos list on a screen.
 */
public class MyCollectionVideosListScreen extends BaseVideoListScreen implements ItemActionListener, Observer
{
    /** This class TAG. */
    public static final String TAG = MyCollectionVideosListScreen.class.getSimpleName();

    /** Object that holds HashMap for our dynamic data. */
    protected CachedCursor mCursor;

    /**
     * mBookmark and mServer come from the intent extras, or from the search app-data bundle.
     * searchKey is null for a plain browse and holds the search text otherwise; it picks the title
     * and the message sent on empty results.
     */
    String mBookmark,mServer,searchKey;

    /**
     * Shown at the end of onCreate and dismissed on an empty or failed result or by clearDialog;
     * null means no wait dialog is up.
     */
    WaitDialog mProgressDialog;

    /**
     * The listener and contentObserver are attached to twonkyAdapter in update, and detached
     * before it is replaced and in onPause when the screen finishes.
     */
    CursorListener listener = new VideosCursorObserver(this);
    /**
     * Cursor wrapped inside mCursor; null until the first successful reply, and null again when
     * that reply carries no cursor.
     */
    TmsCursorWrapper twonkyAdapter;

    /**
     * Gets the empty messages 34 and 130 from update, and is handed to the result dialog and the
     * content observer.
     */
    final Handler handler4 = new VideosListHandler(this);

    ContentObserver contentObserver = new VideosContentObserver(this,handler4);

    /**
     * Shows dialog 24 bound to the list handler.
     */
    void showResultDialog() {
        // Dialog id 24 gets handler4; when the factory returns null, nothing is shown.
        Dialog dialog = DialogFactory.createDialog2(this, 24, null, handler4);
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this screen is in front, the volume keys control the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Intent i = getIntent();
        if(i != null) {
            // A search intent must carry the SearchManager.APP_DATA bundle that onSearchRequested
            // fills, because the item id and server are read from it rather than from plain
            // extras.
            if(Intent.ACTION_SEARCH.equals(i.getAction()))
            {
                searchKey = i.getStringExtra(SearchManager.QUERY);
                mBookmark = i.getBundleExtra(SearchManager.APP_DATA).getString("com.pv.twonkyvideo.itemId");
                mServer = i.getBundleExtra(SearchManager.APP_DATA).getString("com.pv.twonkyvideo.server");
            }
            else
            {
                searchKey = null;
                mBookmark = i.getStringExtra("com.pv.twonkyvideo.itemId");
                mServer = i.getStringExtra("com.pv.twonkyvideo.server");
            }
            Log.d(TAG, "OnCreate searchKey: "+searchKey);
            Log.d(TAG, "OnCreate mBookmark: "+mBookmark);
            Log.d(TAG, "OnCreate mServer: "+mServer);

            //set image resolvers
            MetadataRecord.setFallback(new NmcIconResolver(this));
            MetadataRecord.addResolver(new ExtraInfoProvider());

            super.onCreate(savedInstanceState);

            TopItemBar topBar = (TopItemBar) findViewById(R.id.item_top_bar_buttons);
            topBar.setButtonVisibility(R.id.top_bar_play_all_id, View.GONE);

            hideFooterSpinner(this.getListView());

            TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar);
            String searchTitle = i.getStringExtra("com.pv.twonkyvideo.folderName");
            // Title cases, for example search "cat" on server "home": the formatted search title
            // with "CAT", then " HOME". All three branches call mServer.toUpperCase, so the server
            // extra must be present.
            if(searchKey != null)
            {
                String title = String.format(getString(R.string.str_tv_title_search_results_my_collection), searchKey.toUpperCase());
                title += " " + mServer.toUpperCase();
                tvTitle.setText(title);
            }
            else if(searchTitle != null)
            {
                String title = String.format(getString(R.string.str_tv_title_my_collection_server), mServer.toUpperCase());
                title += " " + searchTitle.toUpperCase();
                tvTitle.setText(title);
            }
            else
            {
                String title = mServer.toUpperCase();
                tvTitle.setText(title);
            }

            // Non-cancelable wait dialog with a custom animated spinner; it has no cancel
            // listener, so only code can remove it.
            WaitDialog progressDialog = new WaitDialog(this);
            progressDialog.setTitle(null);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            ProgressBar spinnerProgressBar = new ProgressBar(this);
            spinnerProgressBar.setIndeterminateDrawable(this.getResources().getDrawable(R.anim.wait_dialog_progress));
            android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.addContentView(spinnerProgressBar, lp);
            progressDialog.show();
            // Kept so that update and clearDialog can dismiss it later.
            mProgressDialog = progressDialog;
        }else{
            Log.e(TAG,"No intent");
            // Without an intent there is nothing to show, so the screen closes right away with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void onItemClick2(int id, View view) {
        // Only id 0 (the left button) does anything: it starts a new search. Ids 1 and 2 only log.
        switch (id)
        {
            case 0:
                Log.i(TAG, "onClick() left button");
                onSearchRequested();
                break;
            case 1:
                Log.i(TAG, "onClick() center button");
                break;
            case 2:
                Log.i(TAG, "onClick() right button");
                break;
        }
    }

    @Override
    public final boolean onSearchRequested()
    {
        // The keys match what onCreate reads back from SearchManager.APP_DATA, so the search runs
        // in the same server and folder.
        Bundle appData = new Bundle();
        appData.putString("com.pv.twonkyvideo.itemId", mBookmark);
        appData.putString("com.pv.twonkyvideo.server", mServer);
        Navigator.startSearch(this, 1, appData);
        // A screen that already shows results closes itself after starting the new search.
        if(isResultsShown())
            this.finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Listeners are detached only when the screen finishes; a pause that keeps the activity
        // alive leaves them attached.
        if(isFinishing())
        {
            Log.v(TAG, "onPause isFinishing");

            if(twonkyAdapter!=null)
            {
                twonkyAdapter.removeListener(listener);
                twonkyAdapter.unregisterContentObserver(this.contentObserver);
            }
        }

    }

    /**
     * Empty here: scrolling goes to the listener that twonkyAdapter creates in update.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }


    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        // Back returns RESULT_OK, not RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected final void refresh()
    {
        Log.v(TAG, "prepareQuery");
        // The observer is added before the query starts, so a reply sent during or right after the
        // call still reaches update.
        SearchManager2.getInstance().addObserver(this);
        setQueryId(getDataSource().countItemsByName(mServer, searchKey, 0, 0, mBookmark, null, null));
        // The query id is also stored in the intent under the queryId extra.
        this.getIntent().putExtra("com.pv.twonkyvideo.queryId", getQueryId().intValue());
    }


    /***
     * This is called by Bi-directional Observers to get the results.
     * @param o
     *            Sender object.
     * @param arg
     *            Additional arguments passed.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        Log.v(TAG, "update()");
        // Snapshot of the current id; messages for any other query are dropped.
        final Integer mQueryId = this.getQueryId();
        if (!MessageHelper.matchesMessageArg(arg, mQueryId))
            return;

        final Message msg = (Message) arg;
        // arg1 is the result code: 0 means results are ready, 8 means empty, and anything else is
        // treated as an error.
        switch (msg.arg1)
        {
            case 0:
            {
                Log.d(TAG, "result_ok");
                finishLoading();
                // The cursor is fetched from SearchManager2 by the same query id.
                mCursor = (CachedCursor) SearchManager2.getInstance().getResults2(mQueryId);

                // The old wrapper is detached first, so a repeated reply does not leave a stale
                // wrapper calling this screen.
                if(twonkyAdapter!=null) {
                    twonkyAdapter.removeListener(listener);
                    twonkyAdapter.unregisterContentObserver(contentObserver);
                }

                // The cast requires the wrapped cursor to be a TmsCursorWrapper.
                twonkyAdapter = mCursor != null ? (TmsCursorWrapper) mCursor.getWrappedCursor2() : null;
                // The observer is removed after the first successful reply; a later refresh adds
                // it again.
                SearchManager2.getInstance().deleteObserver(this);

                if(mCursor != null)
                {
                    twonkyAdapter.addListener(listener);
                    twonkyAdapter.registerContentObserver(contentObserver);
                    // Items fetched before the observer came (a quick or cached answer) send no
                    // change: the observer looks once now.
                    contentObserver.onChange(false);
                    showCursor(mCursor);
                    this.getListView().setOnScrollListener(twonkyAdapter.createScrollListener()); //sets twonkyAdapter as a ScrollListener
                }else
                {
                    // A missing cursor counts as an empty result and sends message 34.
                    handler4.sendEmptyMessage(34);
                }

                break;
            }
            case 8:
            {
                if (mProgressDialog != null) mProgressDialog.dismiss();
                mProgressDialog = null;
                // Empty search results send message 34, and an empty folder browse sends message
                // 130.
                if(searchKey != null) // if query is coming from Search
                {
                    handler4.sendEmptyMessage(34);
                }
                else
                {
                    handler4.sendEmptyMessage(130);
                }
                break;
            }
            default:
            {
                Log.e(TAG, "Error: "+msg.arg1+"   SearchKey: "+searchKey);
                if (mProgressDialog != null) mProgressDialog.dismiss();
                mProgressDialog = null;
                // The error is shown with the application context, which stays valid after this
                // screen finishes.
                MessageHelper.showErrorMessage(getApplicationContext(), msg);
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }


    @Override
    public final boolean accept(int position)
    {
        // No row is ever accepted.
        return false;
    }


    @Override
    public final void onEmptyResults() {
        Assert.assertFalse(true);
    }

    /**
     * Takes the wait dialog away and shows the no-results dialog (message 34).
     */
    final void clearDialog() {
        // Guarded so that calling it twice does not dismiss twice; the dialog it then shows is id
        // 24, through showResultDialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        showResultDialog();
    }

    /**
     * Shows the navigation bar again once the browse result is in.
     */
    final void configureNavbar() {
        findViewById(R.id.ll_navigation_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onItemClick(View view, String videoId, int tag) {
        Log.i(TAG,"playOnClick()");
        // A closed cursor or missing results make the tap do nothing.
        if(mCursor != null && !mCursor.isClosed())
        {
            // tag is the row position; an out-of-range position makes moveToPosition return false
            // and nothing happens.
            if(mCursor.moveToPosition(tag)) {
                // getItem takes no position, so it reads the row that mCursor was just moved to.
                MetadataRecord record = twonkyAdapter.getItem();
                if(record != null)
                    Log.d(TAG, "Item Clicked: "+record);
                String contentId = CursorBinder.readCursorString(mCursor, "_id", MyCollectionVideosListScreen.this);
                if(contentId != null) {
                    // isContainer is stored as the text "true" or "false". Containers open as
                    // folders titled by the videoName column; other rows act only when the
                    // record's ObjectType is "Video".
                    if (mCursor.getString(mCursor.getColumnIndex("isContainer")).equals(Boolean.TRUE.toString()) ) {

                        // The three values below are only logged.
                        String mediaType = record != null ? record.getString("MediaType") : null;
                        Log.d(TAG, "Server item clicked: " + mediaType);

                        String objectClass = record != null ? record.getString("ObjectClass") : null;
                        Log.d(TAG, "Server item clicked: " + objectClass);

                        String typeForElement = record != null ? record.getString("Resource@MediaType") : null;
                        Log.d(TAG, "Server item clicked: " + typeForElement);

                        Navigator.openFolder(this, contentId,mServer,mCursor.getString(mCursor.getColumnIndex("videoName")));
                    } else {
                        if(record!=null) {
                            Log.d("XML", "Server item clicked: " + record.getString("MediaType"));
                            Log.d("XML", "Server item clicked: " + record.getString("ObjectClass"));
                            Log.d("XML", "Server item clicked: " + record.getString("Resource@MediaType"));
                            String objectType = record.getString("ObjectType");
                            if(objectType != null ){
                                if(objectType.equals("Video"))
                                {
                                    // Plays within this query's results, using source 1.
                                    Navigator.playVideo(this, getQueryId(), contentId, 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onItemMenuClick(View view, String videoId, int tag) {
        Log.i(TAG,"detailsOnClick()");
        if(mCursor != null && !mCursor.isClosed())
        {
            if(mCursor.moveToPosition(tag)) {
                MetadataRecord record = twonkyAdapter.getItem();
                if(record != null)
                    Log.d(TAG, "Item Clicked: " + record);
                String contentId = CursorBinder.readCursorString(mCursor, "_id", MyCollectionVideosListScreen.this);
                if(contentId != null) {
                    // Containers have no details menu.
                    if (mCursor.getString(mCursor.getColumnIndex("isContainer")).equals(Boolean.TRUE.toString()) ) {
                        //NOP
                    } else {
                        if(record!=null) {
                            String objectType = record.getString("ObjectType");
                            if(objectType != null ){
                                if(objectType.equals("Video"))
                                {
                                    // Source 1 is cast to BrowseLoader and given the record before
                                    // the details screen opens with the same source, query id and
                                    // server.
                                    BrowseLoader loader = (BrowseLoader)SearchManager2.getInstance().getSource(1);
                                    loader.setListener(record);
                                    Navigator.openVideoDetails(getApplicationContext(), contentId, 1, getQueryId(),mServer);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLongClick(View view) {
    }
}
