/*
 * Requests smartlist creation, smartlist items and related videos from the SearchManager2
 * singleton, and feeds result cursors into a creek widget. Each public request only packs its
 * arguments into a Message for SmartlistMessageHandler, which runs the query and stores the
 * returned query id in this object's fields. As an Observer of SearchManager2, update() matches
 * finished queries against those ids and posts a success or failure code back to the same handler,
 * which then notifies every registered PlaybackCallbacks. The loading flags and query ids are
 * shared state between this class, its handler and the observer path.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.PlaybackItem;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.twonky.TmsCursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import junit.framework.Assert;

/**
 * Smartlist controller. Creates Smartlists, queries its items, and queries
 * related items.
 */
public class PlaylistLoader implements Observer {

    /**
     * Log tag, also used by SmartlistMessageHandler and TwonkySourceObserver.
     */
    static final String TAG = PlaylistLoader.class.getSimpleName();

    /**
     * Video id of the latest smartlist items request; the handler passes it to listeners when
     * those items load.
     */
    String videoId;
    /**
     * Query id taken from the last PlaybackItem given to populateView, used to fetch its result
     * cursor.
     */
    private int sourceId;
    /**
     * Cursor currently watched and its listener, kept so the listener can be removed when
     * populateView switches to another cursor.
     */
    private TmsCursorWrapper cursor;
    private TwonkySourceObserver cursorObserver;

    /**
     * Id returned by doQuery for the create-smartlist query; update() compares finished queries
     * against it.
     */
    int smartlistQueryId;

    /**
     * True from queryItemsOfSmartlist until the items query fails to start, succeeds or fails.
     */
    boolean smartlistItemsLoading = false;
    int smartlistItemsQueryId;
    /**
     * Last query type: 10 or 6 when the handler starts an items or related query, or
     * PlaybackItem.sourceId when populateView runs.
     */
    int queryType;

    boolean relatedItemsLoading = false;
    int relatedItemsQueryId;
    /**
     * Video id of the latest related query, reported to listeners with the result.
     */
    String relatedVideoId;
    private String smartlistId;
    private VideoCreekWidget widget;
    List<PlaybackCallbacks> listeners;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this loader; every request and every result is handled there.
     */
    private final Handler handler = new SmartlistMessageHandler(this);

    /**
     * Private default constructor.
     */
    private PlaylistLoader() {
    }

    /**
     * Constructor.
     */
    public PlaylistLoader(PlaybackCallbacks view) {
        // Registers for finished-query notifications from the search manager; the given view
        // becomes the first listener.
        SearchManager2.getInstance().addObserver(this);

        listeners = new ArrayList<PlaybackCallbacks>(4);
        if (listeners != null) {
            if (!listeners.contains(view)) {
                listeners.add(view);
            }
        }
    }
    
    /**
     * Creates Smartlist with a given name and video id.
     *
     * @param name Name of Smartlist.
     * @param videoId Video id the Smartlist is based on.
     */
    public final void createSmartlist(String name, String videoId) {
        Log.i(TAG, "createSmartlistQuery, name=" + name + "videoId=" + videoId);
        Bundle bundle = new Bundle();
        bundle.putString("SmartlistTitleKey", name);
        bundle.putString("SmartlistVideoIDKey", videoId);
        // Create smartlist request.
        Message msg = this.handler.obtainMessage(20007, bundle);
        // Message 20007 carries the name and video id under the Bundle keys that
        // SmartlistMessageHandler reads back.
        this.handler.sendMessage(msg);
    }

    /**
     * Queries all items of a Smartlist.
     *
     * @param id Smartlist id.
     */
    public final void queryItemsOfSmartlist(String id, String videoId) {
        Log.i(TAG, "smartlistItemsQuery, smartlistId=" + id + ", videoId=" + videoId);

        Bundle bundle = new Bundle();
        bundle.putString("SmartlistIdKey", id);
        bundle.putString("SmartlistVideoIDKey", videoId);

        // Recorded before sending, so getSmartlistId and the loading flag reflect the request at
        // once even though the query starts later on the handler.
        smartlistId = id;
        this.videoId = videoId;
        smartlistItemsLoading = true;

        // Smartlist items request.
        Message msg =
                this.handler.obtainMessage(
                20001, bundle);
        this.handler.sendMessage(msg);
    }

    /**
     * Returns Smartlist id.
     *
     * @return SmartList id or {@code null} if it hasn't been created.
     */
    public final String getSmartlistId() {
        return smartlistId;
    }

    /**
     * Tells if related item query is running or not.
     *
     * @return {@code true} if running, {@code false} otherwise.
     */
    public final boolean isRelatedItemsLoading() {
        return relatedItemsLoading;
    }

    /**
     * Queries related items according to a video id.
     *
     * @param id Video id.
     */
    public final void queryRelatedItems(String id) {
        Log.i(TAG, "relatedItemsQuery, videoId=" + id);
        // Cleared by the handler when the query cannot start, completes or fails.
        relatedItemsLoading = true;
        // Related items request.
        Message msg = this.handler.obtainMessage(20004, id);
        this.handler.sendMessage(msg);
    }

    /**
     * Callback method for query results of the search manager.
     *
     * @param observed Observed object.
     * @param data Generic object.
     */
    @Override
    public void update(Observable observed, Object data) {
        Log.d(TAG, "update, observer=" + observed.toString() + ", data=" + data.toString());

        if ((observed instanceof SearchManager2)) {
            Message message = ((Message) data);
            // Checks the create-smartlist id first, then the items id, then the related id; arg1
            // of 0 counts as success, any other value as failure.
            if (MessageHelper.matchesMessageArg(data, this.smartlistQueryId)) {
                if (message.arg1 == 0) {
                    Log.d(TAG, "Smartlist create query success");
                    // Success messages carry the query id in arg1, so listeners still receive it
                    // after the field is reset to 0.
                    Message msg = this.handler.obtainMessage(
                            20008, smartlistQueryId, 0);
                    this.handler.sendMessage(msg);
                } else {
                    Log.e(TAG, "Smartlist create query failed");
                    Message msg = this.handler.obtainMessage(
                            20009, getErrorDetail(message));
                    this.handler.sendMessage(msg);
                }
            } else if (MessageHelper.matchesMessageArg(data, this.smartlistItemsQueryId)) {
                if (message.arg1 == 0) {
                    Log.d(TAG, "Smartlist items query success");
                    Message msg = this.handler.obtainMessage(
                            20002, smartlistItemsQueryId, 0);
                    this.handler.sendMessage(msg);
                    // Reset once the outcome is posted; the message already holds the id in arg1,
                    // so the reset does not change what listeners get.
                    smartlistItemsQueryId = 0;
                } else {
                    Log.e(TAG, "Smartlist items query failed");
                    Message msg = this.handler.obtainMessage(
                            20003, getErrorDetail(message));
                    this.handler.sendMessage(msg);
                    smartlistItemsQueryId = 0;
                }
            } else if (MessageHelper.matchesMessageArg(data, this.relatedItemsQueryId)) {
                if (message.arg1 == 0) {
                    Log.d(TAG, "Related items query success");
                    Message msg = this.handler.obtainMessage(
                            20005, relatedItemsQueryId, 0);
                    this.handler.sendMessage(msg);
                    relatedItemsQueryId = 0;
                } else {
                    Log.e(TAG, "Related items query failse");
                    Message msg = this.handler.obtainMessage(
                            20006, getErrorDetail(message));
                    this.handler.sendMessage(msg);
                    relatedItemsQueryId = 0;
                }
            }
        }
    }

    /**
     * Populates the creek widget with the results of the item's query.
     *
     * @param item Playback parameters.
     * @param creek Creek widget to populate.
     * @return {@code false} if the parameters are missing or no results are available.
     */
    public final boolean populateView(PlaybackItem item, VideoCreekWidget creek) {
        // A null item leaves the widget untouched and reports failure.
        if (item == null) {
            Log.e(TAG, "populateView, RendererSession.Parameters is null");
            return false;
        }

        // For example, an item with queryId 42 and sourceId 1 sets sourceId to 42 and queryType to
        // 1, so the creek is filled from query 42 and that cursor is watched.
        sourceId = item.queryId;
        String iconUri = item.videoId;
        queryType = item.sourceId;
        
        widget = creek;
        // Types 0, 4, 5, 6 and 8 to 11 only populate the creek; 1 and 2 also watch the cursor; 3
        // throws through Assert.fail; any other value does nothing and returns true. A sourceId of
        // 0 skips population but still returns true.
        switch (queryType) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                if (sourceId != 0) {
                    if (!populateCreek2(widget, sourceId, iconUri)) {
                        return false;
                    }
                }
                break;
            case 3:
                Assert.fail("View cannot be populated with smartlist source");
                break;
            case 1:
            case 2:
                if (sourceId != 0) {
                    if (!populateCreek2(widget, sourceId, iconUri)) {
                        return false;
                    }

                    // Fetches the same cursor again to attach a TwonkySourceObserver; the previous
                    // observer is removed first, so this loader keeps a listener on one cursor at
                    // a time.
                    Cursor cursorValue =
                            SearchManager2.getInstance().getResults2(sourceId);
                    if (cursorValue instanceof TmsCursorWrapper) {
                        if (cursor != null && cursorObserver != null) {
                            cursor.removeListener(cursorObserver);
                        }
                        cursor = (TmsCursorWrapper) cursorValue;
                        cursorObserver = new TwonkySourceObserver(this);
                        cursor.addListener(cursorObserver);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Returns false when the search manager has no cursor for the query; otherwise swaps the
     * widget's cursor and marks the item named by posterUri as current.
     */
    private static boolean populateCreek2(VideoCreekWidget widget, int sourceId, String posterUri) {
        Log.d(TAG, "populateCreek, queryId=" + sourceId);
        Cursor data = SearchManager2.getInstance().getResults2(sourceId);
        if (data == null) {
            Log.e(TAG, "populateCreek() cursor is null");
            return false;
        }

        widget.changeCursor(data);
        widget.setCurrent(posterUri);
        return true;
    }

    /**
     * Returns null when the message, its Bundle or the error detail entry is missing.
     */
    private static String getErrorDetail(Message message) {
        String errorDetail = null;

        if ((message != null) && (message.getData() != null)) {
            errorDetail = message.getData().getString(
                    "com.pv.twonkyvideo.errorDetail");
        }
        return errorDetail;
    }
}
