package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.ui.ViewFactory;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

/**
 * A view which is able to show the recommended videos in a <br>
 * {@link RiverRow}.<br>
 * This HomeRowWidget uses the {@link Observable} pattern to get<br>
 * information from the {@link SearchManager2}
 */
public class HomeRowWidget extends LinearLayout implements VideoGridController, Observer {
    private static final String TAG = HomeRowWidget.class.getSimpleName();

    protected CursorAdapter mAdapter;
    private View mTouchedView;
    private ScrollView mScrollView;
    /**
     * Id of the last query started by refresh or onPause. update ignores notifications that carry
     * any other id.
     */
    private int mQueryId;
    /**
     * Id of the query whose result is on screen. It is copied from mQueryId only when a result
     * arrives with arg1 0, and onResume uses it to open a touched item.
     */
    private int mCurrentQueryId;
    private RiverRow mRiverRow;
    private ViewFactory mCurrentSource;
    private ViewFactory mOnlineSource;
    private TextView mTitle;
        
    /**
     * The cursor holding the currently loaded row data.
     */
    private Cursor mMasterCursor;
    
    /**
     * Flag that indicates current load operation.<br>
     * true: a load operation is running<br>
     * false: no load operation in running at the moment.
     */
    private boolean loading;

    /**
     * When true, refresh picks mCurrentSource by whether a user id is stored: the online source if
     * one is, the featured search source if not.
     */
    private boolean readonly;
    private ViewSwitcher viewSwitcher;
    private TextView hint;
    private String searchQuery;

    private int rowType;

    /**
     * Flag that indicates the all items are currently loaded. 
     */
    private boolean exhausted;

    private ViewFactory featuredSearchSource;

    public HomeRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }

    /**
     * Set the data which will be visualized in this HomeRowWidget.
     * 
     * @param topic the value of the row header
     * @param adapter the adapter used by the river row
     * @param source the data source used when a user id is available
     * @param rowType the type of this row
     * @param readonly true in case the data source is switched depending on the user id
     */
    public final void setRowData(String topic, CursorAdapter adapter, ViewFactory source, int rowType,
                                 boolean readonly) {
        // The child views are looked up only here, so setRowData must run before showOffline,
        // update, refresh or setOnTitleClickListener.
        mTitle = (TextView)findViewById(R.id.tv_row_topic_home_screen);
        mRiverRow = (RiverRow) findViewById(R.id.included_river_row_home_screen);
        hint = (TextView) findViewById(R.id.included_river_row_home_hint);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.included_river_row_home_screen_switcher);

        mTitle.setText( topic);
        this.readonly = readonly;
        this.rowType = rowType;
        this.searchQuery = null;
        mAdapter = adapter;
        mCurrentSource = source;
        // Both references start out equal. mOnlineSource keeps the given source so refresh can
        // switch back to it and onResume can tell online mode by identity.
        mOnlineSource = source;
        
        RiverTouchListener touchListener = new RiverTouchListener(this, mRiverRow);
        mRiverRow.setAdapter(mAdapter);
        mRiverRow.setOnTouchListener(touchListener);
        mRiverRow.setCallback(this);
        
        // The hint gets the item height of the adapter in use: river height for a
        // RiverCursorAdapter, creek height otherwise.
        ViewGroup.LayoutParams hintParam = hint.getLayoutParams();
        if (mAdapter instanceof RiverCursorAdapter) {
            hintParam.height = (int) getContext().getResources().getDimension(R.dimen.video_river_item_height);
        } else {
            hintParam.height = (int) getContext().getResources().getDimension(R.dimen.video_creek_item_height);
        }
        hint.setLayoutParams(hintParam);
    }

    /**
     * Do appropriate visualization when row has no data.<br>
     * The header will be dimmed and the no content page will be shown.
     */
    public final void showOffline() {
        Log.d(TAG, "offline()");
        mTitle.setTextColor(getResources().getColor(R.color.button_dimmed_text));
        // Flips only while the no-content page is the hidden one, so repeated calls leave it
        // showing instead of toggling back.
        if (viewSwitcher.getNextView().getId() == R.id.ll_home_screen_category_2) {
            Log.d(TAG, "disable() No content display");
            viewSwitcher.showNext();
        }
    }

    /**
     * Enable the header of this {@link HomeRowWidget}.<br>
     * In case the row title is currently in dimmed state, this will be reset.
     */
    public final void showOnline() {
        Log.d(TAG, "enable()");
        TextView txHeader = (TextView) findViewById(R.id.tv_row_topic_home_screen);  
        ColorStateList textColors;
        try {
            XmlResourceParser parser = getResources().getXml(R.color.selector_tab_home_screen_river_row);
            textColors = ColorStateList.createFromXml(getResources(), parser);

        } catch(Exception e) {
            textColors = null;
        }
        txHeader.setTextColor(textColors);
    }

    public void setFeaturedSearch(ViewFactory source) {
        featuredSearchSource = source;
    }
    

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "update()");
        if (observable instanceof SearchManager2) {
            if (MessageHelper.matchesMessageArg(data, mQueryId)) {
                Log.d(TAG, "query is ok");
                // the load has ended, so the next page may be asked for
                loading = false;
                Message msg = (Message)data;
                if (msg.arg1 == 0) {
                    mCurrentQueryId = mQueryId;
                    Cursor moreCursor = SearchManager2.getInstance().getResults2(mQueryId);
                    // A page with the same row count as the current cursor brought nothing new.
                    // The row is marked exhausted and keeps its old cursor.
                    if (moreCursor != null && mMasterCursor != null
                            && mMasterCursor.getCount() == moreCursor.getCount()) {
                        exhausted = true;
                    } else {
                        if (mAdapter instanceof RiverCursorAdapter) {
                            // For a RiverCursorAdapter, the cursor that updateCursor returns
                            // becomes the master cursor.
                            mMasterCursor = ((RiverCursorAdapter) mAdapter).updateCursor(moreCursor);
                        } else {
                            mMasterCursor = moreCursor;
                            mAdapter.changeCursor(mMasterCursor);
                        }
                        // A null or empty result shows the no-content page and sets exhausted, so
                        // onPause requests no further pages.
                        if (mMasterCursor == null || mMasterCursor.getCount() == 0) {
                            if (viewSwitcher.getNextView().getId() == R.id.ll_home_screen_category_2) {
                                Log.d(TAG, "Update() No content, cursor invalid ");                                
                                viewSwitcher.showNext();                                
                            }
                            exhausted = true;
                        } else {
                            showResultsPage();
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e(TAG, "Updating row failed");
                    if (viewSwitcher.getNextView().getId() == R.id.ll_home_screen_category_2) {
                        Log.d(TAG, "Update() No content, updating failed ");                        
                        viewSwitcher.showNext();
                    }
                }
                // Observation ends with any reply, applied, equal-count or failed; the next page
                // or a refresh registers the widget again.
                SearchManager2.getInstance().deleteObserver(this);
            }
        }
    }

    /**
     * Flips only when the results page is the hidden one, so it is a no-op if results already
     * show.
     */
    private void showResultsPage() {
        if (viewSwitcher.getNextView().getId() == R.id.ll_home_screen_category_1) {
            viewSwitcher.showNext();
        }
    }

    /**
     * Extracts specific smartlist information from touched view<br>
     * and {@link Cursor} data source. 
     * 
     * @param view the touched view from which data will be extracted
     * @return the smartlist information
     */
    private Bundle buildSmartListExtras(View view) {
        Bundle extras = new Bundle();
        if (view == null) {
            extras = null;
        } else {
            String smartlistId = (String) view.getTag();
            String smartlistName = "";
            String applicationId = "";
            String userId = "";
            // get value
            Cursor c =  mAdapter.getCursor();
            c.moveToFirst();

            int idx = c.getColumnIndex("_id");
            if (idx != -1) {
                do {
                    String currentSmartlistId = c.getString(idx);
                    if (currentSmartlistId.equalsIgnoreCase(smartlistId)) {
                        int nameIdx = c.getColumnIndex("name");
                        if (nameIdx != -1) {

                            int idx1 = c.getColumnIndex("applicationId");
                            if (idx1 != -1) {
                                applicationId = c.getString(idx1);
                            } else {
                                applicationId = "";
                            }

                            int idx2 = c.getColumnIndex("userId");
                            if (idx2 != -1) {
                                userId = c.getString(idx2);
                            } else {
                                userId = "";
                            }

                            smartlistName = c.getString(nameIdx);
                            break;
                        }
                    }
                } while (c.moveToNext());
            }

            // set smartlist data
            extras.putString("com.pv.twonkyvideo.smartlistName", smartlistName);
            extras.putString("com.pv.twonkyvideo.channelApplicationId", applicationId);
            extras.putString("com.pv.twonkyvideo.userId", userId);
        }
        return extras;
    }

    @Override
    public final void onResume() {
        if (mTouchedView != null) {
            Log.d(TAG, "image: " + mTouchedView);
            if (!isEmpty()) {
                return;
            }

            // A touch that did not land on an ImageView in a river row opens the channel screen. A
            // null tag means a button inside the item was touched, so its parent item supplies the
            // id.
            if (!(mTouchedView instanceof ImageView) &&  mAdapter instanceof RiverCursorAdapter) {
                //button release occurred
                View selectedItem = mTouchedView;

                if (mTouchedView.getTag() == null) {
                    // onTouch occurred on an external button imageview
                    // get parent, assumption - parent is main item
                    selectedItem = (View) mTouchedView.getParent();
                }

                if (selectedItem.getTag() == "-1") {
                    Navigator.startSearch(getContext(), 3, null);
                } else {
                    Bundle extras = buildSmartListExtras(selectedItem);
                    // Online mode means refresh has not swapped in the featured search source.
                    boolean onlineMode = mCurrentSource == mOnlineSource;
                    Intent intent = Navigator.createChannelIntent(getContext(), (String) selectedItem.getTag(),
                            extras, onlineMode);
                    getContext().startActivity(intent);
                }

            } else {
                if (mTouchedView.getTag() == "-1") {
                    Navigator.startSearch(getContext(), 3, null);
                } else {
                // Items are opened against the query whose results are displayed, not a pending
                // one.
                Navigator.playVideo(getContext(), mCurrentQueryId, (String) mTouchedView
                            .getTag(), rowType);
                }
            }
            Log.v(TAG, "button released");
            // Cleared so the same touch is not handled a second time.
            mTouchedView = null;
        }
    }
    
    @Override
    public final void onPause() {
        Log.v(TAG, "getMoreQuery is loading = " + loading);
        // Loads the next page of 10 starting at the current data row count. With 20 items shown, it
        // asks for 10 items from offset 20. Nothing is requested while a load runs or after the
        // row is exhausted.
        if (!loading && !exhausted) {
            loading = true;
            // set up the callback so we know when the query is finished
            SearchManager2.getInstance().addObserver(this);

            // do the query, from the count of data rows (a starter row is not the source's)
            VideoRiverAdapter a = mAdapter instanceof VideoRiverAdapter ? (VideoRiverAdapter) mAdapter : null;
            int extra = a != null && (a.getHeaderBinder() != null || a.getFooterBinder() != null) ? 1 : 0;
            mQueryId = mCurrentSource.countItems(null, searchQuery, mRiverRow.getCount() - extra,
                    10, null, null, mQueryId);
        }
    }
    
    @Override
    public final boolean isEmpty() {
        // True while a touched view is held.
        return mTouchedView != null;
    }

    @Override
    public void setTouchedView(View view) {
        // view must not be null; it is marked pressed at once.
        mTouchedView = view;
        mTouchedView.setPressed(true);
    }

    @Override
    public final void clearSelection() {
        if (mTouchedView != null) {
            mTouchedView.setPressed(false);
            mTouchedView = null;
        }
    }

    @Override
    public final View getSelectedView() {
        return mTouchedView;
    }

    @Override
    public final int getCount() {
        return rowType;
    }
    
    @Override
    public final void refresh() {
    }

    @Override
    public void setCurrentViewPressed(boolean flag) {
    }

    @Override
    public final void setPosition(int newScrollY) {
        if (mScrollView != null) {
            mScrollView.smoothScrollBy(0, newScrollY);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        mTitle.setOnClickListener(listener);
    }

    public final void refresh(boolean isEmpty) {

        // With data present, rows other than type 3 just show their results. Type 3 rows skip the
        // reload only when isEmpty is true.
        if (mMasterCursor != null && mMasterCursor.getCount() > 0) {
            if (rowType != 3) {
                Log.d(TAG, "refresh return, data + popular- or fetaure-videos");
                showResultsPage();
                return;
            } else {
                if (isEmpty) {
                    Log.d(TAG, "refresh return, data + myChannel + skip");
                    showResultsPage();
                    return;
                } 
            }
        }

        Log.d(TAG, "continue refresh");
        final ViewFactory oldSource = mCurrentSource;
        if (readonly) {

            if (!CredentialStore.hasUserId(getContext())) {
                // A readonly row with no user id and no featured source keeps its state and starts
                // no query.
                if(featuredSearchSource == null) {
                    return;
                }
                mCurrentSource = featuredSearchSource;
            } else {
                mCurrentSource = mOnlineSource;
            }

            if (mAdapter instanceof RiverCursorAdapter && oldSource != mCurrentSource) {
                RiverCursorAdapter adapter = RiverCursorAdapter.class.cast(mAdapter);
                // Leaving the online source promotes the secondary binder and empties the
                // secondary slot. Returning parks the primary binder in the secondary slot and
                // empties the primary one.
                if (oldSource == mOnlineSource) {
                    adapter.setHeaderBinder(adapter.getFooterBinder());
                    adapter.setFooterBinder(null);
                } else {
                    CursorViewBinder online = adapter.getHeaderBinder();
                    adapter.setFooterBinder(online);
                    adapter.setHeaderBinder(null);
                }

            }
        }
        int initialItemCount;
        // The reload asks for as many items as were loaded: 30 loaded items are requested again
        // from offset 0.
        if (mMasterCursor != null) {
            initialItemCount = mMasterCursor.getCount(); 
        } else {
            // no data, reload default item count
            initialItemCount = 10;
        }
        // Cleared so update's equal-count check cannot discard the reload result as an empty page.
        mMasterCursor = null;
        
        // Blocks onPause from starting a page query while the reload runs.
        loading = true;

       // set up the callback so we know when the query is finished
        SearchManager2.getInstance().addObserver(this);

        // do the query
        mQueryId = mCurrentSource.countItemsByName(null, searchQuery, 0,
                initialItemCount, null, null, null);
    }
    
    /**
     * Clears loading and exhausted, so further pages can load.
     */
    public final void resetLoadState() {
        loading = false;
        exhausted = false;
    }

   @Override
   protected void finalize() throws Throwable {
        SearchManager2.getInstance().deleteObserver(this);
        super.finalize();
    }

    @Override
    public final void release() {
        View selView = mRiverRow.getSelectedView();
        if (selView != null) {
            selView.setSelected(false);
            if (selView.equals(mTouchedView)) {                
                selView.setPressed(true);
            } else {
                selView.setPressed(false);
            }
        }
    }

}
