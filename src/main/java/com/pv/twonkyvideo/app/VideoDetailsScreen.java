/*
 * Shows one video's details and drives the actions on it: bookmarking, saving as a channel,
 * sharing, related videos, and copying the video between a server and the device. onStart finds
 * the video's row in one of two ways. It either takes it from results SearchManager2 already holds
 * for queryId, or, for a numeric bookmark id, issues a fresh details query whose answer comes back
 * through update. The screen binds to DownloadService, registers its reply Messenger with it and
 * sends transfer requests as Messages. Transfer notices then arrive in update, which turns them
 * into handler messages for the progress dialog, toasts and errors. transferPending and
 * transferComplete are shared between update and the other methods; they decide whether a running
 * transfer is cancelled and whether a completion toast is shown.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.managers.UsageTracker;
import com.pv.twonkyvideo.query.BrowseLoader;
import com.pv.twonkyvideo.twonky.DownloadService;
import com.pv.twonkyvideo.twonky.DownloadTask;
import com.pv.twonkyvideo.twonky.TransferNotice;
import com.pv.twonkyvideo.twonky.TransferState;
import com.pv.twonkyvideo.twonky.TransferTask;

import java.text.NumberFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements ServiceConnection to talk to DownloadService, Observer to receive both transfer
 * notices and SearchManager2 responses, and the bar click and key interfaces for its buttons; most
 * UI work triggered from update is posted to handler.
 */
public class VideoDetailsScreen extends FragmentActivity implements
        ServiceConnection,
        CursorListener,KeyFilter, ListItemClickListener, Observer {
    static final String logTag = VideoDetailsScreen.class.getSimpleName();

    /**
     * Receives the numbered messages posted from update, onStart, onStop and finishTransfer, and
     * is passed to each dialog DialogFactory builds here.
     */
    private final DetailsHandler2 handler = new DetailsHandler2(this);
    /**
     * The cursor bindVideoDetails was given; sendToServer and the share and bookmark actions read
     * from it, so it is null until a matching row has been bound.
     */
    private Cursor cursor;
    /** The video's row in cursor, which may be a list's results that other screens move over. */
    private int cursorRow;
    /**
     * Id of the earlier search whose held results onStart scans for this video; 0 when the intent
     * omits it.
     */
    int queryId;
    /** The content type picked in dialog 7, sent with the report. */
    int selectedFlagIndex;
    /**
     * Responses from SearchManager2 whose arg matches this id post message 110 on success.
     */
    int requestId;
    /**
     * 1 means the video is on a server and can be downloaded, 2 means it is local and can be
     * uploaded, and any other value takes the bookmark path in onStart; -1 when the intent omits
     * it, which makes onStart finish the screen.
     */
    int sourceId;
    String videoId;
    String videoName;
    View detailView;
    SafeDialog progressDialog;

    /**
     * Holds the query id that doQuery returned for the details query in onStart; update matches
     * search responses against it.
     */
    int transferId;
    boolean[] flags;
    private BookmarkStatusHandler bookmarkHelper;
    /**
     * Set when button 0 creates or deletes a bookmark.
     */
    private boolean bookmarkRequested = false;
    String serverTitle;
    /**
     * The server picker shown for uploads; dismissed and cleared by sendToServer or
     * onActivityResult.
     */
    private DialogFragment serverPickerDialog;
    /**
     * Set in onServiceConnected; while null, transfer requests are not sent.
     */
    private Messenger serviceMessenger = null;
    private NotificationManager notificationManager = null;
    /**
     * Given as replyTo when registering and unregistering with the service.
     */
    private final Messenger replyMessenger = new Messenger(new EmptyHandler());
    int pendingCount;
    /**
     * When true, the next STARTED or PROGRESS notice cancels its task; read and written only
     * inside synchronized (this) blocks.
     */
    boolean transferPending;
    /**
     * Set only by a TRANSFER_COMPLETE notice and cleared by every other transfer state update
     * handles; showTransferCompleteToast reads it.
     */
    boolean transferComplete = false;

    /**
     * Picks error 32 when the notice reports that uploads are not supported and 31 for any other
     * failure; both name serverTitle, the server chosen last.
     */
    void showTransferError(TransferNotice notice) {
        if (notice.getType() == TransferState.TRANSFER_UPLOAD_NOT_SUPPORTED) {
            Navigator.showError(this, 32, serverTitle);
        } else {
            Navigator.showError(this, 31, serverTitle);
        }
    }

    /**
     * Shows error 33 with the notice's text as its detail.
     */
    void showTransferMessage(TransferNotice notice) {
        Navigator.showError(this, 33, notice.getText().toString());
    }

    /**
     * Does nothing when no progress dialog is open. Otherwise it shows the count and the rounded
     * percent; for example, progress 50 with a bar max of 200 gives "50/200" and "25%".
     */
    void updateProgress(int progress) {
        if (progressDialog != null) {
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progress);
            TextView percentView = (TextView) progressDialog.findViewById(R.id.progress_percent);
            TextView numberView = (TextView) progressDialog.findViewById(R.id.progress_number);
            bar.setProgress(progress);
            int max = bar.getMax();
            numberView.setText(progress + "/" + max);
            // The percent instance multiplies the ratio by 100, and zero fraction digits drops the
            // decimals.
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            percentView.setText(percentFormat.format((double) progress / max));
        }
    }

    void openFollowUpScreen() {
        Navigator.openFollowUpScreen(this);
    }

    /**
     * Marks the running transfer for cancellation; update cancels the task on its next STARTED or
     * PROGRESS notice.
     */
    void setTransferPending() {
        synchronized (this) {
            transferPending = true;
        }
    }

    /**
     * Shows a toast once a transfer has finished successfully.
     */
    void showTransferCompleteToast() {
        // Only sources 1 and 2 have a message; for any other source text stays null and no toast
        // appears. The upload text names the video and the server, the download text only the
        // video.
        String text = null;
        if (transferComplete) {
            if (sourceId == 2) {
                text = String.format(getResources().getString(R.string.str_toast_video_upload_competed), videoName,
                        serverTitle);
            } else if (sourceId == 1) {
                text = String.format(getResources().getString(R.string.str_toast_video_download_competed),
                        videoName);
            }
            if (text != null) {
                ToastHelper.makeText(getApplicationContext(), text, 0).show();
            }
        }
    }

    /**
     * Replaces any open progress dialog with dialog 36, titled and worded for upload when sourceId
     * is 2 and for download otherwise; size is passed in its bundle under the size key.
     */
    protected final void showProgressDialog(int size) {
        // Dismissing first keeps a single progress dialog, the one updateProgress writes to.
        dismissProgressDialog();
        String title;
        String message;
        if (sourceId == 2) {
            title = getResources().getString(R.string.str_dlg_title_video_upload_progress);
            message = String.format(getResources().getString(R.string.str_dlg_video_upload_progress), videoName,
                    serverTitle);
        } else {
            title = getResources().getString(R.string.str_dlg_title_video_download_progress);
            message =  String.format(getResources().getString(R.string.str_dlg_video_download_progress),
                    videoName);
        }
        Bundle params = new Bundle();
        params.putString("com.pv.twonkyvideo.title", title);
        params.putString("com.pv.twonkyvideo.message", message);
        params.putInt("com.pv.twonkyvideo.size", size);
        // The cast expects DialogFactory to return a SafeDialog for id 36; a null result leaves no
        // dialog, and updateProgress then does nothing.
        progressDialog = (SafeDialog) DialogFactory.createDialog2(this, 36,
                params, handler);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Clearing the field turns later updateProgress calls into no-ops.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads the video, source, query and server title from the intent, then both binds to and
     * starts DownloadService; onDestroy stops and unbinds it again.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setContentView(R.layout.screen_video_details);
        videoId = getIntent().getStringExtra("com.pv.twonkyvideo.videoId");
        sourceId = getIntent().getIntExtra("com.pv.twonkyvideo.sourceId", -1);
        queryId = getIntent().getIntExtra("com.pv.twonkyvideo.queryId", 0);
        serverTitle = getIntent().getStringExtra("com.pv.twonkyvideo.serverTitle");

        detailView = this.findViewById(R.id.included_video_details_video_detail);

        Intent service = new Intent(this, com.pv.twonkyvideo.twonky.DownloadService.class);
        bindService(service, this, Context.BIND_AUTO_CREATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startService(service);
    }

    /**
     * Wires the bars to this activity, subscribes to SearchManager2 (undone in onStop) and fills
     * in the details according to sourceId. Without a video id, or with sourceId -1, the screen
     * finishes at once.
     */
    @Override
    public final void onStart() {
        super.onStart();
        BottomBar bottomBar = (BottomBar) findViewById(R.id.video_details_bottom_bar);
        bottomBar.setBottomBarOnClickListener(this);
        TopItemBar topBar = (TopItemBar) findViewById(R.id.item_top_bar_buttons);
        topBar.setTopItemBarOnClickListener(this);

        SearchManager2.getInstance().addObserver(this);

        if ((videoId != null) && (sourceId != -1)) {
            String msg = "onStart: Make query for id " + videoId + " source " + sourceId;
            TextView title = (TextView) findViewById(R.id.tv_title_bar);

            // Sources 1 and 2 show only button 0, labelled upload or copy; every other source
            // takes the default branch.
            switch(sourceId) {
                case 1:
                case 2: {
                    bottomBar.setButtonVisibility(0, View.VISIBLE);
                    bottomBar.setButtonVisibility(2, View.INVISIBLE);
                    bottomBar.setButtonVisibility(1, View.INVISIBLE);
                    bottomBar.setButtonVisibility(3, View.INVISIBLE);

                    if (sourceId == 2) {
                        bottomBar.updateButton(0, R.string.str_bt_upload_file, R.drawable.selector_btn_upload);
                        String name = getResources().getString(R.string.str_tv_title_video_details_local);
                        title.setText(String.format(getResources().getString(R.string.str_tv_title_video_details), name));
                    } else if (sourceId == 1) {
                        bottomBar.updateButton(0, R.string.str_bt_download_file, R.drawable.selector_btn_copy);
                        title.setText(String.format(getResources().getString(R.string.str_tv_title_video_details), serverTitle));
                    }

                    String string;

                    Boolean found = false;
                    // Scans the held results of queryId for the row whose _id equals videoId and
                    // stops there, so the cursor stays on that row for bindVideoDetails. A null
                    // cursor, a missing _id column or no match all end in the videoDetails error.
                    Cursor cursor = SearchManager2.getInstance().getResults2(queryId);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        for(; !cursor.isAfterLast(); cursor.moveToNext()) {
                            int idIndex = cursor.getColumnIndex("_id");
                            if (idIndex != -1) {
                                string = cursor.getString(idIndex);
                                if (string.contentEquals(videoId)) {found = true;break;}
                            }
                        }
                    }
                    if (found) {
                        bindVideoDetails(cursor);
                    } else {
                        string = "videoDetails";
                        Message msg3 = new Message();
                        Bundle data = new Bundle();
                        data.putString("com.pv.twonkyvideo.errorDetail", string);
                        msg3.setData(data);
                        MessageHelper.showErrorMessage(getApplicationContext(), msg3);
                    }
                    break;
                }
                // Treats videoId as a bookmark id only if it parses as a non-negative int: "42"
                // qualifies, "-3" and "abc" do not.
                default: {
                    Boolean validBookmark = true;
                    try {
                        if (Integer.parseInt(videoId) < 0) {
                            validBookmark = false;
                        }
                    }
                    catch (NumberFormatException ignored) {
                        validBookmark = false;
                    }
                    title.setText(R.string.str_tv_title_video_details_default);

                    // A bookmark id gets the more-videos button, tags buttons 0 and 1 with the id,
                    // starts tracking its bookmark state and requests full details. The query's id
                    // is kept in transferId so update can pick out the answer.
                    if (validBookmark) {
                        topBar.setButtonVisibility(R.id.top_bar_more_videos_id, View.VISIBLE);
                        TextView saveAs = (TextView)bottomBar.getChildAt(1);
                        saveAs.setTag(videoId);
                        TextView bookmarked = (TextView)bottomBar.getChildAt(0);
                        bookmarked.setTag(videoId);
                        bookmarkHelper = new BookmarkStatusHandler(bookmarked, getApplicationContext());
                        bookmarkHelper.register();
                        bookmarkHelper.requestBookmarkInfo(videoId);
                        // Message 51 is posted when the answer arrives in update and again in
                        // onStop.
                        handler.sendEmptyMessage(50);
                        this.transferId = SearchManager2.getInstance().
                                doQuery(QueryBuilder.buildVideoDetails(videoId), sourceId);
                        break;
                    }

                    // Other ids hide buttons 0, 1 and 3 and are looked up in the held results of
                    // queryId exactly as for sources 1 and 2.
                    bottomBar.setButtonVisibility(1, View.INVISIBLE);
                    bottomBar.setButtonVisibility(3, View.INVISIBLE);
                    bottomBar.setButtonVisibility(0, View.INVISIBLE);
                    String string;
                    Boolean found = false;
                    Cursor cursor = SearchManager2.getInstance().getResults2(queryId);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        for(; !cursor.isAfterLast(); cursor.moveToNext()) {
                            int idIndex = cursor.getColumnIndex("_id");
                            if (idIndex != -1) {
                                string = cursor.getString(idIndex);
                                if (string.contentEquals(videoId)) {found = true;break;}
                            }
                        }
                    }
                    if (found) {
                        bindVideoDetails(cursor);
                    } else {
                        string = "videoDetails";
                        Message msg3 = new Message();
                        Bundle data = new Bundle();
                        data.putString("com.pv.twonkyvideo.errorDetail", string);
                        msg3.setData(data);
                        MessageHelper.showErrorMessage(getApplicationContext(), msg3);
                    }
                    break;
                }
            }
        }
        else {
            // finish only schedules the close, so the error is still logged.
            this.finish();
            Log.e(logTag, "No detail id or source");
        }
    }

    /**
     * Undoes onStart: posts message 51, stops observing SearchManager2 and unregisters the
     * bookmark tracker, which exists only on the bookmark-id path.
     */
    @Override
    public final void onStop() {
        super.onStop();
        handler.sendEmptyMessage(51);
      SearchManager2.getInstance().deleteObserver(this);
        if (bookmarkHelper != null) {bookmarkHelper.unregister();}
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters from the service with message 101, the counterpart of the register in
        // onServiceConnected, so a closed screen gets no more transfer notices.
        if (serviceMessenger != null) {
            Message unregisterMsg = Message.obtain(null, 101, this);
            unregisterMsg.replyTo = replyMessenger;
            try {serviceMessenger.send(unregisterMsg);} catch (RemoteException ignored) {}
        }
        // Stops the service started in onCreate and drops the binding; the unregister message
        // above is sent first, while the binding still exists.
        stopService(new Intent(this, DownloadService.class));
        unbindService(this);
    }

	/**
	 * Only videoId and sourceId are replaced; queryId and serverTitle keep the values from the
	 * launching intent.
	 */
	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		videoId = intent.getStringExtra("com.pv.twonkyvideo.videoId");
		sourceId = intent.getIntExtra("com.pv.twonkyvideo.sourceId",-1);
	}

    /**
     * Fills the detail views from the cursor's current row and remembers the cursor and row for
     * the actions, so callers must have moved the cursor onto the video's row first.
     */
    void bindVideoDetails(Cursor cursor) {
        this.cursor = cursor;
        // The share action moves back to this row before reading from it.
        this.cursorRow = cursor.getPosition();
        TextView dateText = (TextView) this.findViewById(R.id.tx_media_date_video_detail);
        // set the date
        String date = CursorBinder.readCursorString(cursor, "mediaDate", getApplicationContext());
        dateText.setText(date);

        TextView title = (TextView) findViewById(R.id.list_video_viewed);
        CursorBinder.bindCursorField(title,"sourceViewCount", cursor,
                getText(R.string.str_views).toString(), getApplicationContext());

        TextView videoTitle = (TextView) findViewById(R.id.list_video_title);
        CursorBinder.bindCursorField(videoTitle,"videoName", cursor, null,
                getApplicationContext());
        // Kept for the progress dialog and toast texts, which format it.
        videoName = videoTitle.getText().toString();

        TextView duration = (TextView) findViewById(R.id.list_video_duration);
        CursorBinder.bindCursorField(duration,"duration", cursor, null,
                getApplicationContext());

        TextView server = (TextView) findViewById(R.id.list_video_source);
        CursorBinder.bindCursorField(server,"serviceName", cursor, null,
                getApplicationContext());

        ImageButton imageButton = (ImageButton) findViewById(R.id.ibt_play_video);

        TextView description = (TextView) detailView.findViewById(R.id.tx_video_details);
        CursorBinder.bindCursorField(description,"description", cursor,
                null, getApplicationContext());

        TextView tag = (TextView) detailView.findViewById(R.id.tx_tags_video_detail);
        String tagString = CursorBinder.readCursorString(cursor,"tag", getApplicationContext());
        // Empty or missing tags show the none text; otherwise commas become four spaces, so
        // "news,sport" shows as "news    sport".
        tagString = (tagString == null || tagString.length() == 0)
                ? getString(R.string.str_video_details_tags_none)
                : tagString.replace(",", "    ");
        tag.setText(String.format(getString(R.string.str_video_details_tags), tagString));

        ImageCache cache = ImageCache.getInstance();
        // Source 1 hides the server name, and source 2 loads the thumbnail using videoId as the
        // image URI. Other sources load the image column's URL; videoId is the second argument in
        // both loads.
        switch(sourceId) {
            case 1:
                View serverView = findViewById(R.id.list_video_source);
                serverView.setVisibility(View.GONE);
                break;
            case 2:
                cache.setImageFromUri(imageButton, videoId, videoId);
                break;
            default:
                String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
                cache.setImageFromUri(imageButton, imageUrl, videoId);
                break;
        }

        imageButton.setTag(videoId);
        imageButton.setOnClickListener(new PlaybackClickListener2(this));
    }

    /**
     * Handles two kinds of Observable: a TransferTask sends TransferNotice objects, and anything
     * else is treated as SearchManager2 sending a Message.
     */
    @Override
    public final void update(Observable theObserved, Object theObject) {
        if (theObserved instanceof TransferTask) {
            TransferTask obj = (TransferTask)theObserved;
            TransferNotice notice = (TransferNotice)theObject;

            String msg = "update: " + obj.getTitle();
            CharSequence text = notice.getText();

            if (text != null) {
                if (text.length() > 0) {
                    msg += ("transfer message:" + text);
                }
            }
            msg += ("  status: " + notice.getType());

            Message xferMsg = null;
            // Every terminal state (complete, each error, cancelled) clears the pending flag and
            // posts 152 and 170 through finishTransfer. Started and progress notices either cancel
            // the task, when pending, or post 150 or 151 with a number parsed from the notice
            // text.
            switch(notice.getType()) {
                case TRANSFER_STARTED:
                    transferComplete = false;
                    // Notification 500 is cleared when a transfer starts and at each terminal
                    // state, but not on progress.
                    notificationManager.cancel(500);
                    if (isTransferPending()) {
                        obj.cancel(true);
                    } else {
                        xferMsg = new Message();
                        xferMsg.what = 150;
                        // Requires the start notice's text to be a decimal integer, such as
                        // "1048576", which becomes arg1; non-numeric text throws
                        // NumberFormatException.
                        xferMsg.arg1 = Integer.valueOf(text.toString());
                        handler.sendMessage(xferMsg);

                    }
                    break;
                case TRANSFER_PROGRESS:
                    transferComplete = false;
                    if (isTransferPending()) {
                        obj.cancel(true);
                    } else {
                        xferMsg = new Message();
                        xferMsg.what = 151;
                        String xfer = null;
                        CharSequence bytes = notice.getText();
                        if (bytes != null) {xfer = bytes.toString();}
                        // A progress notice without text reports 0; with the text "2048", arg1
                        // becomes 2048.
                        xferMsg.arg1 = xfer != null ? Integer.valueOf(xfer) : 0;
                        handler.sendMessage(xferMsg);
                    }
                    break;
                case TRANSFER_COMPLETE:
                    transferComplete = true;
                    notificationManager.cancel(500);
                    String uri = "";
                    if (obj instanceof DownloadTask) {
                        uri = text.toString();
                    }

                    finishTransfer();
                    break;
                case TRANSFER_ERROR:
                case TRANSFER_OUT_OF_MEMORY:
                case TRANSFER_UPLOAD_NOT_SUPPORTED:
                    transferComplete = false;
                    notificationManager.cancel(500);
                    finishTransfer();
                    // Message 24 carries the notice itself as obj and is posted after 152 and 170.
                    xferMsg = new Message();
                    xferMsg.what = 24;
                    xferMsg.obj = notice;
                    handler.sendMessage(xferMsg);
                    break;
                case TRANSFER_CANCELLED:
                    transferComplete = false;
                    notificationManager.cancel(500);
                    finishTransfer();
                    break;
                default:
                    break;
            }
        }
        else { // search manager response
            // Requires SearchManager2 to deliver a Message; an arg1 of 0 means success in both
            // branches below.
            Message responseMsg = (Message) theObject;

            // A successful details answer runs DetailSearchRunnable on the UI thread; any other
            // arg1 shows the error carried by the message.
            if (MessageHelper.matchesMessageArg(theObject, transferId)) {
                handler.sendEmptyMessage(51);
                if (responseMsg.arg1 == 0) {
                    this.runOnUiThread(new DetailSearchRunnable(this));
                } else {
                    MessageHelper.showErrorMessage(this, responseMsg);
                }
            }
            else if (MessageHelper.matchesMessageArg(theObject, requestId)) {
                if (responseMsg.arg1 == 0) {
                    handler.sendEmptyMessage(110);
                } else {
                    MessageHelper.showErrorMessage(this, responseMsg);
                }
            }
        }
    }

    /**
     * Both the back button view and the system back key end through finishActivity, so the
     * bookmark result is set either way.
     */
    public final void backOnClick(View v) {
        finishActivity();
    }
	
 	@Override
    public final void onBackPressed ()
    {
		finishActivity();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens search scoped to the current source and returns false, reporting that the platform
     * search was not launched.
     */
    @Override
    public final boolean onSearchRequested() {
        Navigator.startSearch(this, sourceId, null);
        return false;
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Both overloads hand dialog creation to DialogFactory with the shared handler, so managed
     * dialogs get the same handler as those shown directly.
     */
    @Override
    protected final Dialog onCreateDialog(int id, Bundle params) {
        Dialog dlg = DialogFactory.createDialog2(this, id, params, handler);
        return dlg;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return MenuActions.handleMenuItem(item, this);
    }

    public final void onTwonkyLogoClicked(View v) {
        Log.i(logTag, "onTwonkyLogoClicked()");
        Navigator.openTwonkyHome(this);
        this.finish();
    }

    /**
     * Wraps the binder in a Messenger; from here on transfer requests can be sent. Message 100
     * carries this activity and the reply Messenger.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        String msg = "Service connected: " + name;
        serviceMessenger = new Messenger(service);
        try {
            Message logMsg = Message.obtain(null, 100, this);
            logMsg.replyTo = replyMessenger;
            serviceMessenger.send(logMsg);
        } catch (RemoteException ignore) {}
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Clears the pending flag before posting 152 and then 170, in that order.
     */
    private void finishTransfer() {
        clearTransferPending();
        handler.sendEmptyMessage(152);
        handler.sendEmptyMessage(170);
    }

    private boolean isTransferPending() {
        synchronized (this) {
            return transferPending;
        }
    }

    private void clearTransferPending() {
        synchronized (this) {
            transferPending = false;
        }
    }

    @Override
    public final void onCursorError(ImageCursor cursor, Throwable ex) {
    }

    @Override
    public final void onCursorReady(ImageCursor cursor) {
    }

    /**
     * Handles only request code 4. Result code 1002 carries the chosen server, and the picker is
     * dismissed whatever the result.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case 1002:
                        String destserver = data.getStringExtra("com.pv.twonkyvideo.serverId");
                        serverTitle = data.getStringExtra("com.pv.twonkyvideo.serverTitle");
                        sendToServer(destserver, serverTitle);
                        break;
                }
                if (serverPickerDialog != null) {
                    serverPickerDialog.dismiss();
                    serverPickerDialog = null;
                }
                break;
        }
    }

    /**
     * Sends message 105 asking the service to transfer the video's streamUrl to destServer at
     * once. Needs bindVideoDetails to have run, because cursor is read without a null check; with
     * no service connection nothing is sent.
     */
    public final void sendToServer(String destServer, String title) {
        serverTitle = title;
        if (serverPickerDialog != null) {
            serverPickerDialog.dismiss();
            serverPickerDialog = null;
        }

        // get the url from the cursor
        String streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 105, streamUrl);
            Bundle extras = new Bundle();
            extras.putBoolean("startImmediately", true);
            extras.putString("destserver_bookmark", destServer);
            msg.setData(extras);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException ignored) {}
        }
    }

    /**
     * Back press and back button.
     */
    private void finishActivity() {
        // Result 16 with position -1 is returned after a bookmark change, RESULT_CANCELED
        // otherwise.
        if (bookmarkRequested) {
            Intent intent = new Intent(this, VideoDetailsScreen.class);
            intent.putExtra("com.pv.twonkyvideo.position", -1);
            setResult(16, intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        this.finish();
    }

    /**
     * Handles bottom bar buttons 0 to 3; other ids do nothing.
     */
    @Override
    public final void onItemClick2(int id, View view) {
        switch(id) {
            case 0:
                // bookmark or copy
                Log.i(logTag, "onClick: bottomBar Bookmark and Copy");
                // Button 0 depends on the source: 1 asks the service to download, 2 opens the
                // server picker for an upload, and others toggle the bookmark.
                if (sourceId == 1) {
                    String id2 = videoId;
                    // The metadata record comes from the loader registered as source 1 and is sent
                    // as message 102's obj, with videoId under bookmark.
                    MetadataRecord record = ((BrowseLoader) SearchManager2.getInstance()
                            .getSource(Integer.valueOf(1))).getListener();
                    if (serviceMessenger != null) {
                        // A fresh request clears any earlier cancel mark, so its notices are not
                        // cancelled on arrival.
                        clearTransferPending();
                        Message msg2 = Message.obtain(null, 102, record);
                        Bundle extras = new Bundle();
                        extras.putString("bookmark", id2);
                        extras.putBoolean("startImmediately", true);
                        msg2.setData(extras);
                        try {serviceMessenger.send(msg2);} catch (RemoteException ignored) {}
                    }
                } else if (sourceId == 2) {
                    TextView viewTitle = (TextView)findViewById(R.id.list_video_title);
                    String title = viewTitle.getText().toString();
                    // Removes any picker still tagged "pick server" and puts the new one on the
                    // back stack, so back dismisses it; sendToServer and onActivityResult also
                    // dismiss it.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("pick server");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    Bundle args1 = new Bundle();
                    args1.putString("com.pv.twonkyvideo.title", title);
                    serverPickerDialog = DialogFactory.createDialogFragment(this, args1);
                    serverPickerDialog.show(ft, "pick server");
                } else {
                    Dialog dlg;
                    // Without a stored user id, dialog 9 is shown instead of the bookmark action.
                    if (!CredentialStore.hasUserId(getApplicationContext())) {
                        dlg = DialogFactory.createDialog2(this,9,
                                null, handler);
                        if (dlg != null) {
                            dlg.show();
                        }
                    } else {
                        // A tap while earlier bookmark requests are pending is ignored. Otherwise
                        // the tag and name are read from the bound row, and the bookmark is
                        // deleted if present or created if not.
                        if (bookmarkHelper.hasNoPendingRequests()) {
                            Boolean dummy = true;
                            String data = dummy ?
                                    CursorBinder.readCursorString(cursor,
                                            "tag", getApplicationContext()) : null;
                            String name = dummy ? CursorBinder.readCursorString(cursor,
                                    "videoName", getApplicationContext()) : null;

                            bookmarkRequested = true;
                            if (bookmarkHelper.isBookmarked(videoId)) {
                                bookmarkHelper.deleteBookmark(videoId, name);
                            } else {
                                bookmarkHelper.createBookmark(videoId, data, name);
                            }
                        }
                    }
                }
                break;
            case 1:
                // Save as channel
                Log.i(logTag, "onClick: bottomBar Save as Channel");
                // Save as channel also needs a stored user id; dialog 5 opens with the title
                // prefilled and the caret after its last character.
                Dialog dlg;
                if (!CredentialStore.hasUserId(getApplicationContext())) {
                    dlg = DialogFactory.createDialog2(this,9,
                            null, handler);
                    if (dlg != null) {
                        dlg.show();
                    }
                } else {
                    TextView title = (TextView)findViewById(R.id.list_video_title);
                    String str = title.getText().toString();
                    dlg = DialogFactory.createDialog2(this, 5, null, handler);
                    if (dlg != null) {
                        EditText nameView = (EditText) dlg.findViewById(R.id.etx_channel_name);
                        nameView.setText(str);
                        nameView.setSelection(nameView.getText().length());
                        dlg.show();
                    }
                }
                break;
            case 2:
                // Share
                Log.i(logTag, "onClick: bottomBar Share");
                TextView title = (TextView)findViewById(R.id.list_video_title);
                String str = title.getText().toString();
                // The share is reported before the stream URL is looked up, so it counts even when
                // no URL is found.
                UsageTracker report = new UsageTracker(videoId, sourceId);
                report.reportShare();

                if (cursor != null) {
                    // The stream URL is read from the video's row. If the column is absent,
                    // nothing is shared.
                    cursor.moveToPosition(cursorRow);
                    int index = cursor.getColumnIndex("streamUrl");
                    if (index != -1) {
                        String streamUrl = cursor.getString(index);
                        Navigator.shareVideo(getApplicationContext(), streamUrl, str);
                    }
                }
                break;
            // Same action as the top bar's more-videos key in accept.
            case 3:
                // More like this
                Log.i(logTag, "onClick: bottomBar More Like This");
                TextView titleName = (TextView)findViewById(R.id.list_video_title);
                String name = titleName.getText().toString();
                Navigator.showRelatedVideos(getApplication(), videoId, name);
                break;
            default:
        }
    }

    /**
     * Only the more-videos key is consumed and returns true; any other code returns false.
     */
    @Override
    public final boolean accept(int keyCode) {
        boolean status = false;
        switch (keyCode) {
            case R.id.top_bar_more_videos_id:
                TextView titleView = (TextView)findViewById(R.id.list_video_title);
                String name = titleView.getText().toString();
                Navigator.showRelatedVideos(getApplication(), videoId, name);
                status = true;
                break;
        }
        return status;
    }

}
