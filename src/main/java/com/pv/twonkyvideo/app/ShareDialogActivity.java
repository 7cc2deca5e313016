/*
 * Shows a dialog listing the share targets from SessionRegistry as icons in a HorizontalList, each
 * tagged with its option id. Picking option 0 or 1 first checks the stored credentials and sends
 * an active-user query through SearchManager2. When this activity, registered as an observer, gets
 * the matching result with code 0 and no error since the query, it forwards its own intent extras
 * to the Twitter or Facebook share screen through Navigator. Options 2 and 3 hand the URL straight
 * to the system chooser or the SMS app. shareType, shareRequestId and hasError link a click to the
 * later result, and the dialog finishes after any handoff.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.managers.SessionRegistry;
import com.pv.twonkyvideo.managers.ShareOption;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ShareDialogActivity extends DialogActivity implements OnItemClickListener,
        ListItemClickListener, Observer {

    final String logTag = ShareDialogActivity.class.getSimpleName();

    private HorizontalList shareOptionList;
    /**
     * Id returned by doQuery in startShare; update acts only on messages that
     * MessageHelper.matchesMessageArg pairs with it, so results of other queries on the shared
     * SearchManager2 are skipped.
     */
    private int shareRequestId;
    /**
     * Set by any result other than 0 or 42 and reset at each startShare, so a success hands over
     * only if no error arrived since the latest query.
     */
    private boolean hasError = false;
    /**
     * Id of the option last clicked, read in update to pick Twitter (0) or Facebook (1) once the
     * query succeeds.
     */
    private int shareType;
    /**
     * Counts code-42 results over the activity's life and is never reset: the first one shows an
     * error and keeps the dialog open, the second closes it.
     */
    private int retryCount = 0;
    /**
     * Passed to DialogFactory for the missing-credentials dialog built in startShare.
     */
    private final ShareDialogHandler dialogHandler = new ShareDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.screen_share_dialog);

        Intent intent = getIntent();
        // Both the url and the title extras are required. Without them the activity closes before
        // any view setup or observer registration, which is why onDestroy checks shareOptionList
        // for null.
        if (intent == null || !intent.hasExtra("com.pv.twonkyvideo.url")
                || !intent.hasExtra("com.pv.twonkyvideo.title")) {
            Log.e(logTag, "No data to be shared");
            this.finish();
            return;
        }

        TextView title = (TextView) this.findViewById(R.id.tx_share_options_title);
        String titleText = String.format(getString(R.string.str_title_select_share_option)
                .toUpperCase(), intent.getStringExtra("com.pv.twonkyvideo.title"));
        title.setText(titleText);

        // Populate the sharing options
        this.shareOptionList = (HorizontalList) this.findViewById(R.id.list_share_options);
        this.shareOptionList.setOnItemClickListener(this);

        // Each registered ShareOption becomes one inflated item whose view tag holds the option
        // id; onItemClick reads that tag back as an Integer to look the option up again.
        ArrayList<ShareOption> shareOptions = SessionRegistry.getInstance().getPlayers();
        for (int i = 0; i < shareOptions.size(); i++) {
            ShareOption so = shareOptions.get(i);
            @SuppressWarnings("ConstantConditions")
            View v = this.getLayoutInflater().inflate(R.layout.item_share_option, null);

            ImageView icon = (ImageView) v.findViewById(R.id.iv_share_icon);
            icon.setImageResource(so.getIconResId());
            v.setTag(so.getId());

            this.shareOptionList.addItem(v);
        }

        // Register this activity as an observer of query results.
        SearchManager2.getInstance().addObserver(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.shareOptionList != null) {
            // shareOptionList is still null when onCreate returned early because extras were
            // missing.
            this.shareOptionList.removeAllViews();
        }
        SearchManager2.getInstance().deleteObserver(this);
    }

    private void startShare() {
        // Both values must be non-empty. Otherwise dialog 9 from DialogFactory is shown, no query
        // is sent and this dialog stays open.
        String user = CredentialStore.loadUsername(this.getApplicationContext());
        String password = CredentialStore.loadPassword(this.getApplicationContext());
        if ((user == null) || user.contentEquals("") || (password == null) || password.contentEquals("")) {
            Dialog errorDialog = DialogFactory.createDialog2(this, 9, null, this.dialogHandler);
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            // Cleared so an error from an earlier attempt cannot block the handoff for this new
            // query.
            this.hasError = false;
            // The result comes back through update and is matched against this id.
            this.shareRequestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(user, password), 0);
        }
    }

    @Override
    public final void update(Observable sender, Object data) {
        if (MessageHelper.matchesMessageArg(data, this.shareRequestId)) {
            Message msg = (Message) data;
            String updateInfo = "update() " + msg.arg1;

            switch (msg.arg1) {

                // Request succeeded: hand over to the selected share screen
                case 0:
                    String message = "handleShare() - Source, getIntent().getExtras()): "
                            + this.shareType + " " + getIntent().getExtras();
                    // Handoff happens only when no error result came in since startShare, and the
                    // dialog closes either way. For example, shareType 1 with no error opens the
                    // Facebook screen with these same extras, which
                    // ShareMFActivityBase.handleIntent then reads.
                    if (!this.hasError) {
                        switch (this.shareType) {
                            case 0:
                                Navigator.shareTwitter(this.getApplication(), getIntent().getExtras());
                                break;
                            case 1:
                                Navigator.shareFacebook(this.getApplication(), getIntent().getExtras());
                                break;
                        }
                    }
                    this.finish();
                    break;
                // Code 42 is tolerated once. With retryCount 1 the error is shown and the user can
                // pick again; at 2 the dialog simply finishes.
                case 42:
                    this.retryCount++;
                    if (this.retryCount > 1) {
                        this.finish();
                    } else {
                        MessageHelper.showErrorMessage(this.getApplicationContext(), msg);
                    }
                    break;

                default:
                    // Other codes show the error but leave the dialog open. A later code 0 for the
                    // same request then finishes without handing over.
                    this.hasError = true;
                    MessageHelper.showErrorMessage(this.getApplicationContext(), msg);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        // Retrieve the provider from the selected item...
        Object o = view.getTag();
        // Only views tagged in onCreate carry an Integer, so any other view is ignored.
        if (o instanceof Integer) {
            int provider = (Integer) o;

            ShareOption so = SessionRegistry.getInstance().getPlayer(provider);
            if (so != null) {
                // Recorded before branching so that update knows the target when the query result
                // arrives.
                this.shareType = so.getId();

                switch (so.getId()) {
                    // Options 0 and 1 both go through the credential query; which screen opens is
                    // decided later from shareType.
                    case 0:
                        this.startShare();
                        break;
                    case 1:
                        this.startShare();
                        break;
                    case 2:
                        Intent intent = this.getIntent();
                        // A plain-text share needs both the shareStatusUpdate and url extras. If
                        // either is missing nothing is launched, but the dialog still closes.
                        if ((intent != null)
                                && (intent.hasExtra("com.pv.twonkyvideo.shareStatusUpdate"))
                                && (intent.hasExtra("com.pv.twonkyvideo.url"))) {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    intent.getStringExtra("com.pv.twonkyvideo.url"));
                            shareIntent.setType("text/plain");
                            this.startActivity(Intent.createChooser(shareIntent, ""));
                        }
                        this.finish();
                        break;
                    case 3:
                        Intent smsIntent = this.getIntent();
                        if ((smsIntent != null)
                                && (smsIntent.hasExtra("com.pv.twonkyvideo.shareStatusUpdate"))
                                && (smsIntent.hasExtra("com.pv.twonkyvideo.url"))) {
                            // The URL is placed in the "sms_body" extra of an ACTION_VIEW intent
                            // typed for the messaging app.
                            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
                            intent2.putExtra("sms_body", smsIntent.getStringExtra("com.pv.twonkyvideo.url"));
                            intent2.setType("vnd.android-dir/mms-sms");
                            this.startActivity(intent2);
                        }
                        this.finish();
                        break;
                }
            }
        }
    }

    @Override
    public void onCancelClicked(View view) {
        this.finish();
    }
}
