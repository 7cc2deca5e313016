/*
 * Shows a dialog that lists media servers found on the network and hands the chosen server's
 * bookmark and name to the host activity. Once the activity exists, it checks wifi. startQuery
 * then registers the fragment with SearchManager2 and issues a server query. update takes the
 * results cursor for the matching request id, and populateServerList turns each usable row into a
 * list item. ServerSelectHandler carries the UI messages, ServerCursorObserver refills the list on
 * cursor changes, and QueryTimeoutRunnable reacts when no server arrives within 10 seconds.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

/**
 * Also serves as the HorizontalList's item-click listener and as an Observer of SearchManager2.
 * The helper classes read and write state, serverFound, waitingForServers and cursor directly.
 */
public class ServerSelectDialogFragment extends DialogFragment implements OnItemClickListener, Observer {
    public static final String TAG = ServerSelectDialogFragment.class.getSimpleName();
    /**
     * Optional context given at construction; when it is null, onCreateDialog uses getActivity()
     * instead.
     */
    private final Context context;
    /**
     * Pixel size used for server icons; it is read from resources in onCreate and stays 0 until
     * then.
     */
    private int iconSize = 0;
    /**
     * Friendly name that populateServerList leaves out of the list; it is loaded in onCreate.
     */
    private String hiddenServerName = null;
    /**
     * Built with the fragment, so this Handler is bound to the looper of the thread constructing
     * it.
     */
    final ServerSelectHandler handler = new ServerSelectHandler(this);
    /**
     * Change callbacks for this observer are dispatched through handler.
     */
    private final ContentObserver cursorObserver = new ServerCursorObserver(this, handler);
    private final CursorListener cursorErrorObserver = new ServerCursorErrorObserver(this);
    private final Runnable queryTimeout = new QueryTimeoutRunnable(this);
    /**
     * Id returned by doQuery; update ignores messages for any other id. A value of 0 means no
     * query was issued.
     */
    private int requestId;
    ImageCursor cursor;
    boolean waitingForServers;
    /**
     * Set once populateServerList accepts a server. It suppresses both the timeout dialog and the
     * cursor error notice.
     */
    boolean serverFound;
    HorizontalList serverList;
    ServerInfo selectedServer = null;
    /**
     * Advanced by checkWifi, onResume and handler message 8; onResume acts on it.
     */
    ServerSelectState state = ServerSelectState.UNKNOWN;

    /**
     * With no context, the dialog is built from the host activity.
     */
    public ServerSelectDialogFragment() {
        this(null);
    }

    public ServerSelectDialogFragment(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.iconSize = (int) getResources().getDimension(R.dimen.beam_renderer_item_icon_size);
        this.hiddenServerName = getString(R.string.str_title_proxy_server);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Context context = this.context != null ? this.context : getActivity();
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View inflate = layoutInflater.inflate(R.layout.dialog_select_server, null);
        String title = "";
        // Arguments must be set, because getArguments() is dereferenced. Without the title key the
        // title stays empty. With a title of "x", the formatted upload-to string is upper-cased.
        if (this.getArguments().containsKey("com.pv.twonkyvideo.title")) {
            title = String.format(getString(R.string.str_select_device_title_upload_to), getArguments().getString("com.pv.twonkyvideo.title")).toUpperCase();
        }
        ((TextView) inflate.findViewById(R.id.message)).setText(R.string.str_select_device_subtitle_upload_to);
        this.serverList = (HorizontalList) inflate.findViewById(R.id.hl_device_list);
        this.serverList.setOnItemClickListener(this);
        return dialogBuilder.setTitle(title).setView(inflate).setNegativeButton(R.string.str_bt_cancel, new DismissOnClickListener(this)).create();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With wifi off, checkWifi sets DLG_PENDING and no query starts; onResume then shows
        // dialog 1. A query that cannot be issued closes the fragment.
        if (checkWifi() && !startQuery()) {
            Log.e(TAG, "onActivityCreated: Query failed!");
            dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On return from settings, message 31 rechecks wifi and queries after 500 ms.
        if (this.state == ServerSelectState.SETTINGS_ENTERED) {
            this.handler.sendEmptyMessageDelayed(31, 500);
        } else if (this.state == ServerSelectState.DLG_PENDING) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Dialog dialog = DialogFactory.createDialog2(activity, 1, null, this.handler);
                if (dialog != null) {
                    dialog.show();
                }
                this.state = ServerSelectState.DLG_SHOWN;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleanup runs only when the fragment is actually being removed, so an ordinary pause
        // keeps the cursor and observers.
        if (isRemoving()) {
            this.serverFound = false;
            this.waitingForServers = false;
            SearchManager2.getInstance().deleteObserver(this);
            if (this.cursor != null) {
                this.cursor.clearListeners();
                this.cursor = null;
            }
            // Cancels the pending timeout so that it cannot show a dialog after removal.
            this.handler.removeCallbacks(this.queryTimeout);
        }
    }

    @Override
    public final void onItemClick(View view) {
        Object tag = view.getTag();
        // Only item views tagged with a ServerInfo count as selections; the actual send happens in
        // handler message 20.
        if (tag instanceof ServerInfo) {
            this.selectedServer = (ServerInfo) tag;
            this.handler.sendEmptyMessage(20);
        }
    }

    @Override
    public final void update(Observable observable, Object obj) {
        // SearchManager2 notifies every observer, so only messages matching this fragment's
        // requestId are handled.
        if (MessageHelper.matchesMessageArg(obj, this.requestId)) {
            Message message = (Message) obj;
            switch (message.arg1) {
                // An arg1 of 0 means success: the results cursor is kept, watched for changes and
                // errors, and turned into list items. A null cursor is left alone.
                case 0:
                    Cursor results = SearchManager2.getInstance().getResults2(this.requestId);
                    if (results != null) {
                        this.cursor = (ImageCursor) results;
                        this.cursor.registerContentObserver(this.cursorObserver);
                        this.cursor.addListener(this.cursorErrorObserver);
                        StringBuilder stringBuilder = new StringBuilder("Cursor count: ");
                        stringBuilder.append(this.cursor.getCount());
                        populateServerList();
                        break;
                    }
                    return;
                // Any other arg1 is handled as an error: it is shown through MessageHelper when an
                // activity exists, and the dialog closes.
                default:
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        MessageHelper.showErrorMessage(activity, message);
                    }
                    dismiss();
                    return;
            }
        }
    }

    /**
     * When detached from an activity, returns true and leaves state unchanged, so callers go on to
     * query.
     */
    final boolean checkWifi() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (((WifiManager) activity.getSystemService("wifi")).isWifiEnabled()) {
                this.state = ServerSelectState.CONNECTED;
                return true;
            } else {
                this.state = ServerSelectState.DLG_PENDING;
                return false;
            }
        } else {
            return true;
        }
    }

    final boolean startQuery() {
        boolean z = false;
        SearchManager2.getInstance().addObserver(this);
        this.requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildGetServers(), 1);
        // A zero id means nothing is waiting and no timeout is posted. Otherwise
        // QueryTimeoutRunnable runs after 10000 ms.
        if (this.requestId != 0) {
            z = true;
            waitingForServers = true;
            this.handler.postDelayed(this.queryTimeout, 10000);
        }
        return z;
    }

    final void populateServerList() {
        // A null, closed or empty cursor lists nothing, but message 0 is still sent at the end.
        if (cursor != null && !this.cursor.isClosed() && cursor.moveToFirst()) {
            do {
                try {
                    String isLocalDevice = this.cursor.getString(this.cursor.getColumnIndexOrThrow("isLocalDevice"));
                    String objectType = this.cursor.getString(this.cursor.getColumnIndexOrThrow("ObjectType"));
                    // Rows that lack ObjectType or isLocalDevice are skipped.
                    if (objectType != null && isLocalDevice != null) {
                        ImageCursor cursor = this.cursor;
                        FragmentActivity activity = this.getActivity();
                        boolean friendlyNameExists = true;
                        if (activity != null) {
                            String readCursorString = CursorBinder.readCursorString(cursor, "friendlyName", activity);
                            // A row with no friendlyName, or with the proxy server title as its
                            // name, is hidden. This check runs only while an activity is attached.
                            if (readCursorString == null || this.hiddenServerName.equals(readCursorString)) {
                                StringBuilder stringBuilder = new StringBuilder("Server hidden: ");
                                stringBuilder.append(readCursorString);
                                friendlyNameExists = false;
                            }
                        }
                        if (friendlyNameExists) {
                            ServerInfo badge = new ServerInfo();
                            badge.name = this.cursor.getString(this.cursor.getColumnIndexOrThrow("friendlyName"));
                            badge.bookmark = this.cursor.getString(this.cursor.getColumnIndexOrThrow("nmc:bookmark"));
                            // Icons are scaled to iconSize by iconSize, for example 48 by 48 when
                            // the dimension resolves to 48 px.
                            badge.icon = this.cursor.getBitmap(this.cursor.getColumnIndexOrThrow("nmc:icon"), this.iconSize, this.iconSize);

                            Activity hostActivity = getActivity();
                            if (hostActivity != null) {
                                LayoutInflater layoutInflater = hostActivity.getLayoutInflater();
                                View inflate = layoutInflater.inflate(R.layout.item_beam_renderer, null);
                                ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_renderer_icon);
                                // Rows without an icon get the small TV drawable instead.
                                if (badge.icon != null) {
                                    imageView.setImageBitmap(badge.icon);
                                } else {
                                    imageView.setImageResource(R.drawable.ic_beam_device_tv_small);
                                }
                                ((TextView) inflate.findViewById(R.id.tv_renderer_title)).setText(badge.name);
                                // onItemClick reads this tag back to find the selected server.
                                inflate.setTag(badge);
                                this.serverList.addItem(inflate);
                            }
                            // Set even when no view could be inflated because the activity was
                            // gone.
                            this.serverFound = true;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // A missing column skips only the current row; the loop continues with the
                    // next one.
                    Log.e(TAG, "Cursor column does not exitst");
                }
            } while (cursor.moveToNext());
        }
        // Makes the dialog content visible if it is still INVISIBLE.
        this.handler.sendEmptyMessage(0);
    }
}
