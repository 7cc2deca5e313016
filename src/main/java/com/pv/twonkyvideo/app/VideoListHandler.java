/*
 * Dispatches numeric message codes to actions on the list screen: leaving the app, navigating to
 * other screens, starting queries through SearchManager2, and showing or hiding loading indicators
 * and dialogs. The no-argument Handler constructor binds it to the looper of the creating thread,
 * so every action runs there. Codes not listed are ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;

/**
 * Manages messaging with the activity.
 */
final class VideoListHandler extends Handler {
	final BaseVideoListScreen screen;

	VideoListHandler(BaseVideoListScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Navigator.exit(this.screen.getApplication());
			break;
		case 34:
			this.screen.onEmptyResults();
			break;
		case 130:
			// With source 2 the empty result is shown as inline text rather than as dialog 16.
			if (this.screen.sourceId ==2){
				TextView tx = (TextView) this.screen.findViewById(R.id.info_text);
				tx.setText(this.screen.getString(R.string.str_tv_no_videos_local_source));
				tx.setVisibility(View.VISIBLE);
			} else {
				this.screen.onCreateDialog(16, null).show();
			}
			break;
		case 36:
			this.screen.openTwonkyHome();
			this.screen.finish();
			break;
		case 38:		
			// Resets the search to the "alias:video" term and reloads the list.
			this.screen.searchKey = "alias:video";
			this.screen.refresh();
			break;
		case 41:
			Navigator.showTags(this.screen, this.screen.smartlistId);
			break;
		case 35:
			Bundle bundle = new Bundle();
			bundle.putString("com.pv.twonkyvideo.searchKey", this.screen.searchKey);
			Navigator.startSearch(this.screen.getApplicationContext(), this.screen.sourceId, bundle);
			this.screen.finish();
			break;
		case 42:
			this.screen.finish();
			break;
		case 33:
			// The screen is registered as an observer before the query starts, and the returned id
			// is stored in detailQueryId.
			this.screen.title = msg.obj.toString();
			SearchManager2.getInstance().addObserver(screen);
			this.screen.detailQueryId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistDetails(this.screen.smartlistId), 3);
			break;
		case 32:
			String deviceUdn = (String) msg.obj;
			// An empty device UDN is replaced by the default channel name before the query is
			// built.
			if (deviceUdn.equalsIgnoreCase("")) {
				deviceUdn = this.screen.getString(R.string.str_default_channel_name);
			}
			SearchManager2.getInstance().addObserver(screen);
			// Without a video id the smartlist is built from the search term; otherwise it is
			// built from that video.
			if(this.screen.videoId == null) {
				this.screen.requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistFromTermSearch(deviceUdn, this.screen.searchKey), 3);	
			} else {
				this.screen.requestId = SearchManager2
						.getInstance()
						.doQuery(QueryBuilder
								.buildSmartlistFromVideo(this.screen.videoId, deviceUdn, ""),
								3);
			}
			break;

		case 50:
			// Any nonzero arg1 turns the indicator on; zero turns it off.
			this.screen.setLoadingIndicator((msg.arg1 == 0) ? false : true);
			break;
		case 51:
			this.screen.hideLoadingIndicator();
			break;
		case 110:
			this.screen.onCreateDialog(30, null).show();
			break;
		case 111:
			this.screen.dismissWaitDialog();
			break;
		default:
			break;
		}
	}
}
