/*
 * Tracks searches run on registered data sources and passes their completion on to observers; init
 * must run first to create the maps. doQuery hands a bundle to a source under a new query id, and
 * doAppendQuery reuses an existing id. Each source reports back through update, which marks the
 * query finished and notifies this object's observers with the same Message. Result lookups ask
 * every source for the id and fall back to a static soft-reference cache of earlier results. reset
 * detaches and refreshes all sources and clears per-query state, but keeps the id counter and the
 * result cache.
 */
package com.pv.twonkyvideo.managers;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.ui.ItemDataSource;
import com.pv.twonkyvideo.ui.ListObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class SearchManager2 extends Observable implements ListObserver {
    /**
     * Maps source id to ItemDataSource; an int key is boxed to Integer, so lookups with a plain
     * int still match.
     */
    private Map sources;
    /**
     * Maps query id to QueryState; an entry is added only once a source accepts the query.
     */
    private Map queryStates;
    /**
     * Maps query id to the bundle's search key, recorded even when no source accepts the query.
     */
    private Map queryStrings;
    /**
     * Search keys of term searches, in the order issued, including ones whose query later fails.
     */
    private ArrayList searchHistory;
    /**
     * Last id handed out; ids start at 1, so 0 is free to signal failure.
     */
    private int queryCounter;
    private static final String TAG = SearchManager2.class.getSimpleName();
    /**
     * Static, so cached results survive reset and are shared by every instance.
     */
    private static final SoftResultMap resultCache = new SoftResultMap();

    SearchManager2() {
        queryCounter = 0;
    }

    public static SearchManager2 getInstance() {
        return SearchManagerHolder.INSTANCE;
    }

    /**
     * Reading INSTANCE initializes the holder, which creates the manager before the comparison
     * runs.
     */
    public static boolean isInstantiated() {
        return SearchManagerHolder.INSTANCE != null;
    }

    public final void init() {
        sources = new HashMap();
        queryStates = new HashMap();
        queryStrings = new HashMap();
        searchHistory = new ArrayList();
    }

    public final void reset() {
        deleteObservers();
        final Object keys[] = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            if (ids != null) {
                // Each source loses its observers before refresh, so anything refresh reports no
                // longer reaches this manager.
                ids.deleteObservers();
                ids.refresh();
            }
        }

        sources.clear();
        queryStates.clear();
        queryStrings.clear();
        searchHistory.clear();
    }

    public final void addSource(final int id, final ItemDataSource ids) {
        sources.put(Integer.valueOf(id), ids);
        ids.addObserver(this);
    }

    public final ItemDataSource getSource(final Integer id) {
        // The Integer is unboxed and boxed again by the map call, so the lookup still matches by
        // value.
        return (ItemDataSource) sources.get(id.intValue());
    }

    /**
     * Allocates the id before knowing whether the source accepts the query, so a refused query
     * still uses up an id. After ids 1 and 2, a refused query returns 0 and the next accepted one
     * gets 4.
     */
    public final int doQuery(final Bundle bundle, final int sourceId) {
        final String queryType = bundle.getString("com.pv.twonkyvideo.queryType");
        if (queryType.equalsIgnoreCase("com.pv.twonkyvideo.termSearchQuery")) {
            final String searchKey = bundle.getString("com.pv.twonkyvideo.searchKey");
            searchHistory.add(searchKey);
        }
        final ItemDataSource ids = (ItemDataSource) sources.get(sourceId);
        final QueryState queryState = new QueryState();
        final int id = ++queryCounter;
        queryStrings.put(Integer.valueOf(id), bundle.getString("com.pv.twonkyvideo.searchKey"));
        if (ids != null) {
            if (ids.updateItem(id, bundle)) {
                queryState.finished = false;
                queryStates.put(Integer.valueOf(id), queryState);
                final String logMessage = "doQuery id " + id;
                return id;
            }
        } else {
            Log.e(TAG, "source is null. Create, init and add source to Datamanager");
        }
        return 0;
    }

    /**
     * Works like doQuery but passes the caller's id to updateItem unchanged. On success a fresh,
     * unfinished QueryState replaces the old one and the same id is returned; otherwise 0 is
     * returned.
     */
    public final int doAppendQuery(final Bundle bundle, final int sourceId, final int queryId) {
        final String queryType = bundle.getString("com.pv.twonkyvideo.queryType");
        if (queryType.equalsIgnoreCase("com.pv.twonkyvideo.termSearchQuery")) {
            final String searchKey = bundle.getString("com.pv.twonkyvideo.searchKey");
            searchHistory.add(searchKey);
        }
        final ItemDataSource ids = (ItemDataSource) sources.get(sourceId);
        final QueryState queryState = new QueryState();
        queryStrings.put(Integer.valueOf(queryId), bundle.getString("com.pv.twonkyvideo.searchKey"));
        if (ids != null) {
            if (ids.updateItem(queryId, bundle)) {
                queryState.finished = false;
                queryStates.put(Integer.valueOf(queryId), queryState);
                final String s = "doAppendQuery id " + queryId;
                return queryId;
            }
        } else {
            Log.e(TAG, "source is null");
        }
        return 0;
    }

    /**
     * Sources notify with an android Message whose arg2 is the query id. Ids with no QueryState,
     * such as refused queries or those cleared by reset, are ignored. Any other id is marked
     * finished and its Message is forwarded unchanged.
     */
    public final void update(final Observable observable, final Object msg) {
        if (msg != null) {
            final Message m = (Message) msg;
            final Integer id = m.arg2;
            final QueryState queryState = (QueryState) queryStates.get(id);
            if (queryState != null) {
                queryState.finished = true;
                // Observable's notifyObservers does nothing unless setChanged was called first.
                setChanged();
                final String s = "Query Finished, Id: " + id;
                notifyObservers(m);
            }
        }
    }

    /**
     * Asks the sources in key order and caches the first non-null cursor softly. The cache
     * answers only when no source holds the query's cursor, so an appended page is seen.
     */
    public final Cursor getResults2(final int queryId) {
        String logMessage = "getResults() id " + queryId;
        final Object[] keys = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            final Cursor result = ids.getItemCursor(queryId);
            if (result != null) {
                resultCache.putResult(Integer.valueOf(queryId), result);
                return result;
            }
        }
        // Cursors and bundles share one cache keyed by id. The instanceof test skips a Bundle
        // stored for the same id, and also a referent cleared between containsKey and get.
        if (resultCache.containsKey(Integer.valueOf(queryId)) && resultCache.get(Integer.valueOf(queryId)) instanceof Cursor) {
            final Cursor resultCursor = (Cursor) resultCache.get(Integer.valueOf(queryId));
            return resultCursor;
        }
        logMessage = "getResults() did not find results for " + queryId;
        return null;
    }

    /**
     * Uses the same lookup order as getResults2 but returns a query's extras Bundle; caching it
     * replaces any Cursor cached under the same id.
     */
    public final Bundle getResultBundle(final int id) {
        final Object[] keys = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            final Bundle result = ids.getItemExtras(id);
            if (result != null) {
                resultCache.putResult(id, result);
                return result;
            }
        }
        if (resultCache.containsKey(id) && resultCache.get(id) instanceof Bundle) {
            final Bundle resultBundle = (Bundle) resultCache.get(id);
            return resultBundle;
        }
        return null;
    }

    /**
     * Returns the first positive value any source gives through getItemId for this id. Null, zero
     * and negative answers are skipped, no cache is consulted, and 0 means none was found.
     */
    public final int getResultCount(final int queryId) {
        final Object[] keys = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            final Integer resultCount = ids.getItemId(queryId);
            if (resultCount != null && resultCount.intValue() > 0) {
                return resultCount.intValue();
            }
        }
        return 0;
    }

    public final String getQueryString(final int queryId) {
        return (String) queryStrings.get(Integer.valueOf(queryId));
    }

    /**
     * Returns true as soon as one source's isItemSelected holds for the id; later sources are not
     * asked.
     */
    public final boolean reserveStaticResult(final int queryId) {
        final Object[] keys = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            if (ids.isItemSelected(queryId)) {
                final String logMessage = "reserveStaticResult, result reserved, queryId=" + queryId + ", sourceId=" + ids.getCount();
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first source whose isItemEnabled holds for the id, and returns nothing either
     * way.
     */
    public final void releaseStaticResult(final int queryId) {
        final Object[] keys = sources.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            final ItemDataSource ids = (ItemDataSource) sources.get(keys[i]);
            if (ids.isItemEnabled(queryId)) {
                final String logMessage = "releaseStaticResult, result released, queryId=" + queryId + ", sourceId=" + ids.getCount();
                return;
            }
        }
    }
}
