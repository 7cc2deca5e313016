/*
 * Sends Facebook community requests to the app's HTTP server on a single background thread and
 * reports each reply through ShareHandler to its observers. getTotalCount, getFirstIndex and
 * loadItems each build a parameter bundle with a method name (userInfo, deleteUser or
 * updateStatus), add the server URL, queue a ShareTask and return the request number given to it.
 * setContext must be called before any of these, because the constructor's context only supplies
 * the label and the server URL is read from the stored field. After clear shuts the executor down,
 * it rejects further requests.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.managers.ShareOption;
import com.pv.twonkyvideo.ui.VideoListSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacebookShareOption extends VideoListSource {

	static final String logTag = FacebookShareOption.class.getSimpleName();
	
	/**
	 * Name and value pairs used in all three requests: JSON output and all data groups.
	 */
	private static final String[] defaultParams = 
		{ 	"output",
			"json",
			"data_groups",
			"all"
		};
	
	/**
	 * Receives ShareTask results on the thread whose Looper was current when this object was
	 * built.
	 */
	final Handler handler = new ShareHandler(this);
	private final ShareOption shareOption;			
	private Context context;
	private final ExecutorService executor;
	/**
	 * Incremented before each request is queued, so the first request gets id 1 and each later one
	 * a larger id.
	 */
	private int requestCount;
	
	public FacebookShareOption(Context context) {
		super();
		shareOption = new ShareOption(1, 
				context.getString(R.string.str_share_option_facebook), 
				R.drawable.btn_share_icon_facebook);		
		// With one worker thread, requests run one at a time in the order they are queued.
		executor = Executors.newFixedThreadPool(1);
	}

	public final void setContext(Context context) {
		this.context = context;
	}
		
	@Override
	public final void clear() {
		if (executor != null) {
			executor.shutdown();			
		}		
	}

	@Override
	public final int getFirstIndex() {
		Bundle params = new Bundle();	

		params.putStringArray("com.pv.twonkyvideo.parameters", defaultParams);
		params.putString("com.pv.twonkyvideo.service", "/rest/facebookCommunity/");
		params.putString("com.pv.twonkyvideo.method", "deleteUser");
		
		addServerParam(params);

		// The pre-incremented value is both the ShareTask's id and the return value, so the caller
		// can match it to arg2 of the later message.
		ShareTask sharer = new ShareTask(this, ++requestCount, params);
		executor.execute(sharer);
		return requestCount;
	}

	@Override
	public final ShareOption getFilter() {
		return shareOption;
	}

	@Override
	public final int getTotalCount() {
		Bundle params = new Bundle();	

		params.putStringArray("com.pv.twonkyvideo.parameters", defaultParams);
		params.putString("com.pv.twonkyvideo.service", "/rest/facebookCommunity/");
		params.putString("com.pv.twonkyvideo.method", "userInfo");
		
		addServerParam(params);
		
		ShareTask sharer = new ShareTask(this, ++requestCount, params);
		executor.execute(sharer);
		return requestCount;
	}

	@Override
	public final int loadItems(final Bundle params) {
		// The bundle must already hold a parameters array; the caller's pairs come first and
		// defaultParams are appended, e.g. two caller entries plus four defaults give a
		// six-element array.
		requestCount++;		
		
		String[] sparamExisting = params.getStringArray("com.pv.twonkyvideo.parameters");
		String[] sparamNew = new String[sparamExisting.length + defaultParams.length];

		System.arraycopy(sparamExisting, 0, sparamNew, 0, sparamExisting.length);     
		System.arraycopy(defaultParams, 0, sparamNew, sparamExisting.length, defaultParams.length);     

		// Writes into the caller's bundle, so passing the same Bundle again would append the
		// defaults a second time.
		params.putStringArray("com.pv.twonkyvideo.parameters", sparamNew);
		params.putString("com.pv.twonkyvideo.service", "/rest/facebookCommunity/");
		params.putString("com.pv.twonkyvideo.method", "updateStatus");
		
		addServerParam(params);

		ShareTask sharer = new ShareTask(this, requestCount, params);
		executor.execute(sharer);
		return requestCount;
	}
	
	/**
	 * Requires setContext to have been called, since context is otherwise null here.
	 */
	private void addServerParam(Bundle params) {
		TwonkyVideoApplication app = (TwonkyVideoApplication) context.getApplicationContext();		
		params.putString("com.pv.twonkyvideo.server", app.getHttpServerUrl());		
	}
	
}
