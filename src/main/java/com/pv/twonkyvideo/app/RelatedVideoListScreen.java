/*
 * Video list screen that scopes search to the source id from its starting intent and shows a toast
 * when no more videos come back.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pv.twonkyvideo.R;

public class RelatedVideoListScreen extends BaseVideoListScreen{
	public static final String TAG = RelatedVideoListScreen.class.getSimpleName();

	@Override
	public boolean onSearchRequested() {
		// Needs the starting intent to carry extras; their sourceId scopes the search.
		Navigator.startSearch((Context) RelatedVideoListScreen.this, getIntent().getExtras().getInt("com.pv.twonkyvideo.sourceId"), (Bundle) null);
		return true;
	}

	@Override
	public final void onEmptyResults(){
		ToastHelper.makeText(this.getApplicationContext(), R.string.str_toast_video_fetching_more_videos_failed, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onItemClick2(int which, View item){
		// The left button starts a search, the center button creates a smartlist, and the right
		// button only logs.
		switch (which) {
			case 0: {
				Log.i(TAG, "onClick() left button");
				
				onSearchRequested();
			}
			break;
			case 1: {
				Log.i(TAG, "onClick() center button");
				
				createSmartlist();
			}
			break;
			case 2: {
				Log.i(TAG, "onClick() right button");
			}
			break;
		}	
	}
	
	@Override
	public void onLongClick(View arg0) 
	{
	}
}
