/*
 * Dispatches messages by their what code to a VideoDetailsScreen, covering content reports, flag
 * selection, transfer notices, smartlist creation, the loading spinner and the progress dialog.
 * Several cases depend on earlier ones: 11 reads the flags stored by 12 and the selectedFlagIndex
 * stored by 13, so those messages must arrive first. msg.obj must carry the type that each case
 * casts it to.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.twonky.TransferNotice;

final class DetailsHandler2 extends Handler {
	
	final VideoDetailsScreen screen;
	
	DetailsHandler2(VideoDetailsScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Navigator.exit(screen.getApplication());
			break;
		case 11:
			ToastHelper.makeText(screen.getApplicationContext(), R.string.str_toast_content_reported, 1).show();
			// The flag name is the selected entry of content_flag_fields in upper case, so
			// selectedFlagIndex must lie within that array or the lookup throws.
			SearchManager2.getInstance().doQuery(
					QueryBuilder.buildFlagItem(screen.videoId, screen.flags, 
						screen.getResources().getStringArray(R.array.content_flag_fields)[screen.selectedFlagIndex].toUpperCase()), 
						screen.sourceId);
			break;
		case 12:
			// msg.obj must be a boolean[]. It is kept on the screen, and then dialog 7 is shown.
			screen.flags = (boolean[])msg.obj;
			screen.onCreateDialog(7).show();
			break;
		case 13:
			// The text of msg.obj must parse as an int, otherwise Integer.valueOf throws
			// NumberFormatException.
			screen.selectedFlagIndex = Integer.valueOf(msg.obj.toString()).intValue();
			String.valueOf(screen.selectedFlagIndex);
			break;
		case 17:
			break;
		case 18:
			ToastHelper.makeText(screen.getApplicationContext(), R.string.str_toast_channel_being_updated, 1).show();
			break;
		case 24:
			TransferNotice notice = (TransferNotice) msg.obj;
			// Source 2 gets the error presentation of the notice, and every other source gets the
			// message presentation.
			if (screen.sourceId == 2) {
				screen.showTransferError(notice);
			} else {
				screen.showTransferMessage(notice);
			}
			break;
		case 32:
			// msg.obj must be a non-null String. An empty name such as "" is replaced by
			// str_default_channel_name, and the request id that doQuery returns is kept on the
			// screen.
			String tempChannelName = (((String)msg.obj).equalsIgnoreCase(""))?
								  screen.getString(R.string.str_default_channel_name):
								  (String)msg.obj;
			screen.requestId = SearchManager2.getInstance().doQuery(
					QueryBuilder.buildSmartlistFromVideo(screen.videoId, tempChannelName, ""),
					3);
			break;
		case 50:
			// detailView may be null, and then only the spinner changes. Message 51 undoes what 50
			// does.
			if (screen.detailView != null) 
				screen.detailView.setVisibility(View.INVISIBLE);
			ControlsHelper.showLoading(screen, SpinnerSize.MEDIUM);
			break;
		case 51:
			if (screen.detailView != null) 
				screen.detailView.setVisibility(View.VISIBLE);
			ControlsHelper.hideLoading(screen);
			break;
		case 110:
			screen.onCreateDialog(30, null).show();
			break;
		case 111:
			screen.openFollowUpScreen();
			break;
		case 150:
			// arg1 carries the value for the progress dialog: 150 opens the dialog, 151 updates it
			// and 152 dismisses it.
			screen.showProgressDialog(msg.arg1);
			break;
		case 151:
			screen.updateProgress(msg.arg1);
			break;
		case 152:
			screen.dismissProgressDialog();
			break;
		case 153:
			screen.setTransferPending();
			break;
		case 170:
			screen.showTransferCompleteToast();
			break;
		default:
			Log.w(VideoDetailsScreen.logTag, "another message");
			break;
		}
	}
}
