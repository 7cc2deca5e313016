/*
 * Lists the content servers found on the network, with a fixed first entry for the phone's own
 * videos. Queries run only while Wi-Fi is on, and a connectivity receiver stays registered from
 * onCreate to onDestroy. When a reply matches the current query id, observation stops. A
 * successful cursor is then watched, managed and shown, and a 30-second wifiTimeoutTask is
 * scheduled on handler3. A failed query shows the error and closes the screen. onPause undoes the
 * cursor, observer and handler state.
 */
package com.pv.twonkyvideo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;

import junit.framework.Assert;

/**
 * Shows all My Collection content servers and lets the user browse them.
 */
public class MyCollectionServersListScreen extends BaseVideoListScreen {
    /**
     * Holds the cursor from the last successful query; it is registered with cursorObserver and
     * managed by the activity until onPause closes it.
     */
    ImageCursor mCursor;
    
    /**
     * Gets messages 51 and 50 from update and runs wifiTimeoutTask; onPause drops all of its
     * pending work.
     */
    final Handler handler3 = new ServersListHandler(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // do not show the play all button
        TopItemBar itemBar = (TopItemBar) findViewById(R.id.item_top_bar_buttons);
        itemBar.setButtonVisibility(R.id.top_bar_play_all_id, View.GONE);
        
        // use music stream when using the volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        hideFooterSpinner(getListView());
        
        // connectivityReceiver is a field initializer, so it already exists here. It is
        // unregistered in onDestroy, not onPause, so it also gets broadcasts while the screen is
        // paused.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        findViewById(R.id.included_server_list_wlan_details).setVisibility(View.VISIBLE);

        setDiscoveryFooterText(); 
    }

    public void onWlanSettingsClick(View v) {
        // If Wi-Fi is on, the system Wi-Fi settings open. Otherwise Wi-Fi is switched on and
        // wifiTimeoutTask is scheduled 30000 ms later; removing the callback first keeps a single
        // pending task when the button is tapped repeatedly.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiSettingsIntent);
        } else {
            wifi.setWifiEnabled(true);
            handler3.removeCallbacks(wifiTimeoutTask);
            handler3.postDelayed(wifiTimeoutTask, 30000L);
        }
    }

    protected final void updateWlanDetails() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        TextView textView = (TextView) findViewById(R.id.tv_server_list_wlan_details);
        TextView actionButton = (TextView) findViewById(R.id.btn_server_list_wlan_details);
        
        // update wlan status
        if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // getSSID may return null, and then the text without a network name is shown.
            if (ssid != null) {
                textView.setText(getResources().getString(R.string.str_tv_wifi_on, ssid));
            } else {
                textView.setText(getResources().getString(R.string.str_tv_wifi_on_default));
            }
            
            actionButton.setText(R.string.str_tv_wifi_status);
            
        } else {
            textView.setText(R.string.str_tv_wifi);
            // With Wi-Fi off, the action button offers to turn it on, which onWlanSettingsClick
            // does.
            actionButton.setText(R.string.str_tv_wifi_turn_on);
        }
    }
    
    @Override
    protected final void onDestroy() {
        // clean up...
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /**
     * Network change broadcast listener
     */
    private final BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);


    /**
     * Creates the server list view header.<br>
     * 
     * @return the header view for the local videos entry
     */
    @Override
    protected final View createHeaderView() {
        
        // create the local video entry
        View view = LayoutInflater.from(this).inflate(R.layout.item_video_list, null, false);
        ServersListClickListener headerClickListener = new ServersListClickListener(this);
        // The bookmark "-1" marks the local-videos entry; onItemClick checks for it and opens the
        // collection tab, not a server.
        BookmarkTag tag = new BookmarkTag("-1", "-1");

        view.setOnClickListener(headerClickListener);
        view.setTag(tag);

        TextView name = (TextView)view.findViewById(R.id.tx_item_web_video_title);
        ImageButton thumbNail = (ImageButton)view.findViewById(R.id.ibt_item_web_video_play);
        name.setText(R.string.str_tv_my_phone_videos);
        name.setVisibility(View.VISIBLE);

        thumbNail.setImageBitmap(null);
        thumbNail.setBackgroundDrawable(null);
        thumbNail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int resId = R.drawable.selector_ic_my_collection_local_videos;

        thumbNail.setImageResource(resId);
        thumbNail.setOnClickListener(headerClickListener);
        // The row and its thumbnail share one tag and one listener, so a tap on either goes
        // through the same onItemClick path.
        thumbNail.setTag(tag);

        ImageButton detailsButton = (ImageButton)view.findViewById(R.id.ibt_item_web_video_details);
        // The local entry has no details view, so its details button is hidden.
        detailsButton.setVisibility(View.GONE);
        return view;
    }

    /************************************************************************************************
     * APPLICATION LIFECYCLE BLOCK
     ***********************************************************************************************/
    @Override
    protected final void onNewIntent(Intent intent) {
        // refresh query
        refresh();
    }
    
    /**
     * Scheduled for 30 seconds after Wi-Fi is switched on or results arrive; any scheduling first
     * removes the copy that is still pending.
     */
    private final Runnable wifiTimeoutTask = new ServerRefreshTask(this);

    /**
     * Stops observing the query, releases the current cursor<br>
     * and removes all pending handler messages.
     */
    @Override
    protected final void onPause() {
        // Observation stops first, so a late reply cannot show a cursor that is about to be
        // closed.
        SearchManager2.getInstance().deleteObserver(this);
        // The list is detached from the cursor before it is closed below.
        showCursor((Cursor)null);
        super.onPause();
        if (mCursor != null) {
            stopManagingCursor(mCursor);
            mCursor.close();
            mCursor.unregisterContentObserver(cursorObserver);
        }

        // A null token removes every pending callback and message, including wifiTimeoutTask and
        // messages 50 and 51.
        handler3.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Only the Wi-Fi text is refreshed here, so switching Wi-Fi in settings is reflected on
        // return.
        updateWlanDetails();
    }

    @Override
    protected final void refresh() {
        // With Wi-Fi off, no query is issued and no observer is added, so the list keeps whatever
        // it shows.
        if (((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
            SearchManager2.getInstance().addObserver(this);
            // do the query
            setQueryId(getDataSource().countItemsByName(null, null, 0, 0, null, null, null));
            // A query id of 0 counts as a failed start, and the screen closes.
            if (getQueryId() == 0) {
                finish();
                Log.e("MCServersListScreen", "Qeury failed");
            }
        }
    }

    @Override
    protected final void createDataSource() {
        super.setDataSource(new MyCollectionServersTabProvider());
    }
    
    /**
     * Empty and without a call to super, so the base class does no scroll handling on this screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onLongClick(View view ) {

    }
    
    @Override
    public final void onItemClick(View view, String name, int tag) {
        Object obj = view.getTag();
        // Only views tagged with a BookmarkTag are handled; taps on anything else do nothing.
        if (obj instanceof BookmarkTag) {
            BookmarkTag bookmarkViewTag = (BookmarkTag)obj;
            if (bookmarkViewTag.getBookmark().equals("-1")) {
            	Navigator.openCollectionTab(this, 2); 
            } else {
            	Navigator.openServer(this, bookmarkViewTag.getBookmark(), bookmarkViewTag.getFriendlyName(), null);
            }
            // After either navigation the pending Wi-Fi timeout is dropped, so it cannot fire for
            // a screen the user has left.
            handler3.removeCallbacks(wifiTimeoutTask);
        }
    }

    /**
     * Watches mCursor for content changes and is given handler3 to act on them.
     */
    final private ContentObserver cursorObserver = new ServersContentObserver(this, handler3);

    @Override
    public final void update(Observable observable, Object data) {
        Integer queryId = getQueryId();
        // A null query id means no query is outstanding, so there is nothing to match.
        if (queryId == null) {
            Log.w("MCServersListScreen", "update() query id is null");
            return;
        }

        /* Check if the query results returned yet */
        if (MessageHelper.matchesMessageArg(data, queryId.intValue())) {
            Message msg = (Message) data;
            // Message 51 is sent for every matching reply, success or failure, before the result
            // is examined.
            handler3.sendEmptyMessage(51);
            // Observation ends with the first matching reply; the next refresh registers again.
            SearchManager2.getInstance().deleteObserver(this);
            
            switch (msg.arg1) {
                case 0:
                    
                    // The data source returns an ImageCursor, so this cast holds for its results.
                    mCursor = (ImageCursor) SearchManager2.getInstance().getResults2(queryId.intValue());

                    /* populate grid with results from our query */
                    if (mCursor != null) {
                        mCursor.registerContentObserver(cursorObserver);
                        startManagingCursor(mCursor);
                        showCursor( mCursor);
                        final WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                        if (wifi.isWifiEnabled()) {
                            handler3.removeCallbacks(wifiTimeoutTask);
                            handler3.postDelayed(wifiTimeoutTask, 30000L);
                            // Besides restarting the 30-second task, message 50 is sent with arg1
                            // set to 1.
                            Message startScanTimerMsg = handler3.obtainMessage(50, 1, 0);
                            handler3.sendMessage(startScanTimerMsg);
                        }
                    }
                    break;
                default:
                    MessageHelper.showErrorMessage(getApplicationContext(), msg);
                    // Any nonzero arg1 shows its error and closes the screen.
                    finish();
                    break;
            }
        }
        
    }

    @Override
    public final void onEmptyResults() {        
        // assertFalse(true) always fails and throws AssertionFailedError, so reaching this method
        // ends the call with an exception.
        Assert.assertFalse(true);
    }
 
    @Override
    public final boolean onSearchRequested() {        
        // Returns true without starting a search, so the search key is consumed on this screen.
        return true;
    }
}
