/*
 * Lets the user view and edit the seed tags of one smartlist, whose id arrives in the intent
 * extras. Each query to SearchManager2 returns an id that is kept in requestId, updateRequestId or
 * removeRequestId, and update matches incoming responses against these ids to load details, reload
 * after a save, or react to a removal. Loaded seeds fill three parallel arrays (tagNames,
 * tagWeightStrings, tagWeights); removal shrinks all three together, and Save sends them back with
 * weights scaled to 0 to 10. The dirty flag marks local edits and decides whether Back finishes at
 * once or asks first through a dialog.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

public class TagCloudScreen extends Activity 
implements ListItemClickListener, Observer {
	final static String logTag = TagCloudScreen.class.getSimpleName();
	
	private int requestId;
	
	String name;
	String description;
	private String[] seedWeights;
	
	/** Populated with Seeds */
	String[] tagNames;
	/** There is one weight to tag*/
	String[] tagWeightStrings;
	/** For description, see {@link #toWeightStrings(float[]) } */
	float[] tagWeights;
	/** Used to update the Tag Cloud */
	String smartlistId;
	private String[] seedNames;
	GestureDetector gestureDetector;
	static float maxTextSize = 80f;
	static float minWeight = 0.1f;
	static float maxWeight = 0.2f;
	
	/**
	 * Set when a tag is removed locally; cleared on each resume and after a successful save.
	 * backOnClick reads it to decide whether to ask before leaving.
	 */
	boolean dirty;
	int updateRequestId;
	int removeRequestId;
	/**
	 * When true, the next successful response in update finishes the screen instead of reloading
	 * or staying.
	 */
	boolean exitRequested;
	
	ListAdapter adapter;

	ListView listView;
	
	private Handler handler;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.screen_tag_cloud);
		BottomBar bottomBar = (BottomBar) findViewById(R.id.tag_cloud_bottom_bar);
		bottomBar.setBottomBarOnClickListener(this);
		
		// This private preferences file feeds both the tips check below and the handler.
		SharedPreferences prefs = getApplication().getSharedPreferences("com.pv.twonkyvideo_priv_preferences", 0);
		
		listView = (ListView)findViewById(R.id.list_tag_cloud);
		// add tagNames
		this.tagNames = new String[0];
		// The adapter is still null here; the list is filled once the first details response
		// reaches update.
		this.listView.setAdapter(adapter);
		this.listView.setOnTouchListener(new TagCloudTouchListener(this));
		
		Bundle extras = getIntent().getExtras();
		if(extras == null){
			Log.e(logTag, "nullExtras");
			// finish only marks the activity for closing, so the rest of onCreate still runs and
			// the handler and gesture detector are created anyway.
			this.finish();
		}else if(extras.containsKey("com.pv.twonkyvideo.smartlistId")){
			this.smartlistId = extras.getString("com.pv.twonkyvideo.smartlistId");
			if (smartlistId != null) {
				ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
				// Request the server for tagNames
				SearchManager2.getInstance().addObserver(this);
				// onResume runs right after onCreate and sends this same query again, overwriting
				// requestId, so only the second response matches in update.
				requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistDetails(smartlistId), 3);
			}
		}else{
			Log.e(logTag, "No Id in bundle");
			this.finish();
		}
		// The handler must exist before the tips dialog is built, because DialogFactory receives
		// it.
		handler = new TagCloudHandler(this, prefs);
		//Auto show tips
		if (!prefs.getBoolean("com.pv.twonkyvideo_preferences_show_tag_tips", false)) {
			onCreateDialog(31).show();
		}
		TagCloudGestureListener tagCloudGestureListener = new TagCloudGestureListener(this);
		gestureDetector = new GestureDetector(this, tagCloudGestureListener);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Each resume reloads the tags from the server, so earlier local edits no longer count as
		// pending.
		this.dirty = false;	
		// Reload the tags
		SearchManager2.getInstance().addObserver(this);
		if (this.smartlistId != null) {
			requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistDetails(smartlistId), 3);
			// The list stays hidden until update receives the details response.
			this.listView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// While paused this screen gets no responses; onResume registers again and sends a fresh
		// request.
		SearchManager2.getInstance().deleteObserver(this);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param  observedData  Passed from SearchManager2, it contains a query result, including arg1, the result status
	 */
	@Override
	public final void update(Observable observable, Object observedData) {
		Message msg;
		if(observable instanceof SearchManager2){
			// Each branch tests the response against one of the stored query ids, so a response
			// for an older request is ignored.
			if(MessageHelper.matchesMessageArg(observedData, requestId)) {
				ControlsHelper.hideLoading(this);
				listView.setVisibility(View.VISIBLE);
				
				this.setResult(15);
				msg = (Message) observedData;
				// arg1 of 0 is success; any other value shows an error message and closes the
				// screen.
				if(msg.arg1 == 0){
					if(this.exitRequested){
						this.finish();
					}else{
						Cursor results = SearchManager2.getInstance().getResults2(requestId);
						if (results != null) {
							// Reset to empty so that a smartlist with no seeds yields an empty
							// list.
							seedNames = new String[]{};
							seedWeights = new String[]{};
							if (results.moveToFirst()) {
								name = results.getString(results.getColumnIndex("name"));
								description = results.getString(results.getColumnIndex("description"));
								smartlistId = results.getString(results.getColumnIndex("_id"));
								String str = results.getString(results
										.getColumnIndex("seeds"));
								// An empty seeds string leaves both arrays empty and skips the
								// weight normalisation.
								if (!str.equalsIgnoreCase("")) {
									this.seedNames = results.getString(
											results.getColumnIndex("seeds")).split(",");
									this.seedWeights = results
											.getString(
													results.getColumnIndex("seedWeights"))
											.split(",");
									String temp = String.valueOf(this.seedWeights.length);
									if (this.seedWeights.length > 0) {
										// Normalize the tag weights
										int max = 0, min = 0;
										for (int i = 0; i < this.seedWeights.length; i++) {
											max = Math.max(max, Integer.valueOf(this.seedWeights[i]));
											min = Math.min(min, Integer.valueOf(this.seedWeights[i]));
										}
										this.tagWeights = new float[this.seedWeights.length];
										if (max == min) {
											for (int i = 0; i < this.seedWeights.length; i++) {
												this.tagWeights[i] = 1.0f;
											}
										} else {
											int range = max - min;
											for (int i = 0; i < this.seedWeights.length; i++) {
												this.tagWeights[i] = (float) (Integer
														.valueOf(this.seedWeights[i]) - min)
														/ (float) (range);
											}
										}
									} else {
										this.tagWeights = new float[] {};
									}
								}
								this.tagNames = seedNames;
								// tagWeightStrings keeps the raw server strings, while tagWeights
								// holds the normalised values.
								this.tagWeightStrings = seedWeights;
								this.adapter = new TagCloudAdapter(this, this,
										this.tagNames);
								ListView lv = (ListView) findViewById(R.id.list_tag_cloud);
								lv.setAdapter(adapter);
								LinearLayout ll = (LinearLayout) this
										.findViewById(R.id.included_top_bar_and_title_tag_cloud);
								TextView tv = (TextView) ll.findViewById(R.id.tv_title_bar);
								// The title shows the smartlist name in upper case, followed by
								// the tags label.
								tv.setText(name.toUpperCase());
								tv = (TextView) ll.findViewById(R.id.tv_title_bar_last);
								tv.setVisibility(View.VISIBLE);
								tv.setText(getString(R.string.str_tv_title_tags));
							}
						}
					}
				}else{
					MessageHelper.showErrorMessage(getApplicationContext(), msg);
					this.finish();
				}
			}else if(MessageHelper.matchesMessageArg(observedData, this.updateRequestId)){
				ControlsHelper.hideLoading(this);
				listView.setVisibility(View.VISIBLE);
				
				msg = (Message) observedData;
				if(msg.arg1 == 0){
					this.setResult(15);
					if(!this.exitRequested){
						this.dirty = false;	
						this.requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistDetails(smartlistId), 3);

					}else{
						this.finish();
					}
				}else{
					MessageHelper.showErrorMessage(this.getApplicationContext(), msg);
					this.finish();
				}
			} else if(MessageHelper.matchesMessageArg(observedData, this.removeRequestId)) {
				ControlsHelper.hideLoading(this);
				listView.setVisibility(View.VISIBLE);
				msg = (Message) observedData;
				// Remove channel response 
				if (msg.arg1 == 0 || msg.arg1 == 6) {
					ToastHelper.makeText(getApplicationContext(), R.string.str_toast_channel_being_removed, 0).show();
					if(this.exitRequested){
						this.setResult(14);
						this.finish();
					}
				} else {
					MessageHelper.showErrorMessage(getApplicationContext(), msg);
					this.finish();
				}
			}
		}
	}
	
    @Override
	protected final Dialog onCreateDialog(int id) {
    	return onCreateDialog(id, null);
    }
    
    /** 
     * Convenience method for creating a Dialog, given parameters, and setting this class as a listener.
     */
	@Override
	protected final Dialog onCreateDialog(int id, Bundle args) {
		return DialogFactory.createDialog2(this, id, args, handler);
	}
	
	@Override
	public final void onCreateContextMenu (
			ContextMenu menu, 
			View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu_tag_edit, menu);
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		case R.id.menu_remove_tag:
			this.removeSelectedTag2();
			break;
		default:
			handled = super.onContextItemSelected(item);			
		}
		return handled;
	}
	
	/**
	 * Remove the selected tag from the tag cloud
	 */
	private void removeSelectedTag2(){
		// If there is a tag selected 
		ListView lv = (ListView)this.findViewById(R.id.list_tag_cloud);
		// INVALID_POSITION means no item is checked, and then nothing changes.
		if(lv.getCheckedItemPosition() != ListView.INVALID_POSITION){
			// All three arrays shrink by one and skip the checked index. For example, with 3 tags
			// and index 1 checked, the new arrays hold the old entries 0 and 2.
			String[] tagNamesNew = new String[this.tagNames.length - 1];
			String[] tagWeightStrings = new String[this.tagWeightStrings.length - 1];
			float[] tagWeights = new float[this.tagWeights.length - 1];
			int j = 0;
			for(int i=0;i<this.tagNames.length;i++){
				if(i != lv.getCheckedItemPosition()){
					tagNamesNew[j] = this.tagNames[i];
					tagWeightStrings[j] = this.tagWeightStrings[i];
					tagWeights[j] = this.tagWeights[i];
					j++;
				}
			}
			this.tagNames = tagNamesNew;
			this.tagWeightStrings = tagWeightStrings;
			this.tagWeights = tagWeights;
			this.adapter = new TagCloudAdapter(this, this, this.tagNames);
			ListView lvb = (ListView) findViewById(R.id.list_tag_cloud);
			lvb.setAdapter(adapter);
			// Marks the edit so that Back asks before leaving and Save has something to send.
			this.dirty = true;
		}
	}
	
	/**
	 * Convert the weights to string for submission via a web service.
	 * 
	 * Weights are stored internally as tag sizes in the range [0,1]
	 * 
	 * @param weights	the weights in the range [0,1]
	 * @return	the string represented weights [0,10]
	 */
	static String[] toWeightStrings(float[] weights) {
		String[] weightStrings = new String[weights.length];
		for (int i = 0; i < weightStrings.length; i++) {
			// The cast truncates, so 0.625 becomes 6.25 and then "6", 1.0 becomes "10", and 0.25
			// becomes "2".
			weightStrings[i] = String
					.valueOf((int) (10.0f * weights[i]));
		}
		return weightStrings;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes through backOnClick, which may ask to save; the key goes no further, so
			// the screen stays behind the dialog.
			this.backOnClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handle click on Back button / keypad
	 * @param v
	 */
	public final void backOnClick(View v){
		// Result 15 is set before any branch, so every exit path through Back reports it.
		this.setResult(15);
		if (!dirty) {
			this.finish();
		} else if (tagNames.length > 0) {
			onCreateDialog(28).show();
		} else {
			showDialog(29);
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return MenuActions.handleMenuItem(item, this);
	}	
	/**
	 * Handle Logo click
	 * @param v
	 */
	public final void onTwonkyLogoClicked(View v) {
        Log.i(logTag, "onTwonkyLogoClicked()");
		Navigator.openTwonkyHome((Context) this);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onSearchRequested() {
		Navigator.startSearch((Context) getApplication(), 3, (Bundle) null);
		return true;
	}

	/**
	 * Disables the bottom bar's buttons while a save or remove request is pending.
	 */
	final void disableButtons() {
		BottomBar bottomBar = (BottomBar) findViewById(R.id.tag_cloud_bottom_bar);
		// Disables every child of the bottom bar, whatever its position.
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			bottomBar.getChildAt(i).setEnabled(false);
		}
	}

	@Override
	public final void onItemClick2(int position, View view) {
		// Positions 0 to 3 are add (dialog 14), remove, save, and about (dialog 13).
		switch (position) {
		case 0:
			Log.i(logTag, "addTag");
			this.onCreateDialog(14).show();
			break;
		case 1:
			Log.i(logTag, "removeSelectedTag()");
			this.removeSelectedTag2();
			break;
		case 2:
			Log.i(logTag, "Save");
			// Save needs at least one tag; with none, dialog 29 is shown and no query is sent.
			if (this.tagNames.length > 0) {
				// Sends the name, description, tags and weights converted by toWeightStrings; the
				// id is kept in updateRequestId for update to match.
				this.updateRequestId = SearchManager2.getInstance().doQuery(
						QueryBuilder.buildSmartlistUpdate(this.smartlistId,
							this.name, this.description, this.tagNames,
							toWeightStrings(tagWeights)), 3);
				ToastHelper.makeText(this, R.string.str_toast_channel_being_updated,
						1).show();
				ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
				// The list stays hidden behind the spinner until update receives the save
				// response.
				this.listView.setVisibility(View.INVISIBLE);
			} else {
				this.showDialog(29);
			}
			break;
		case 3:
			Log.i(logTag, "aboutTags");
			this.onCreateDialog(13).show();
			break;
		}
		return;
	}
}
