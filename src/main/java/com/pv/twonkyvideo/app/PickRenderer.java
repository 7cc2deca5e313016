/*
 * Lets the user pick a playback renderer from a horizontal list and returns it to the caller.
 * onCreate needs a title extra; an optional renderer id extra hides the picker, and
 * populateRenderers returns that renderer as soon as its row is seen. After a Wi-Fi check, a
 * renderer query is sent. Its cursor arrives in update(), which wires the observers and fills the
 * list. Delayed handler messages and onRendererSearchTimeout end the wait, showing error dialog 18
 * if no renderer was added. The result is code 1002 with the renderer's bookmark, name and icon,
 * or 1001 on cancel or back.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

public class PickRenderer extends DialogActivity implements OnItemClickListener, Observer {
	public static final String TAG = PickRenderer.class.getSimpleName();
	
	private String rendererId = null;
	
	HorizontalList rendererList;

	/**
	 * rendererAdded becomes true once a row is put in the list; dialogShown records that the Wi-Fi
	 * dialog has been displayed.
	 */
	boolean rendererAdded, waitingForRenderers, dialogShown;

	/**
	 * checkWifi sets this when Wi-Fi is off; onResume then shows dialog 1 once and clears it.
	 */
	private boolean wifiDialogPending;

	RendererInfo selectedRenderer = null;

	/**
	 * Renderer query id
	 */
	private int rendererQueryId;

	/**
	 * Cursor with the renderers and their icons.
	 */
	ImageCursor rendererCursor;

	/**
	 * Handler for messaging 
	 */
	final PickRendererHandler handler = new PickRendererHandler(this);	
	
	/**
	 * Added to the renderer cursor in update(); clearListeners removes it when the activity
	 * finishes.
	 */
	private final CursorListener cursorListener = new PickRendererErrorObserver(this);
	
	private final ContentObserver cursorObserver = new PickRendererObserver(this, handler);
	
	// stops waiting and shows the error dialog if no renderer was added
	final void onRendererSearchTimeout() {
		// The error dialog appears only if the activity is still running and no renderer row was
		// added before the timeout.
		waitingForRenderers = false;
		if (!isFinishing() && !rendererAdded) {
			showRendererErrorDialog();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.screen_beam_dialog);
		
		Intent i = getIntent();
		if(i != null) {
			// When a target renderer id is given, the list is still built but hidden, and a
			// matching row is returned without user input.
			if(i.hasExtra("com.pv.twonkyvideo.rendererId")) {
				rendererId = i.getStringExtra("com.pv.twonkyvideo.rendererId");
				
				// rendererId is present: hide the selection UI
				findViewById(R.id.ll_beam_dialog).setVisibility(View.INVISIBLE);
				BottomBar bottomBar = (BottomBar) findViewById(R.id.dialog_bottom_bar);
				bottomBar.setVisibility(View.INVISIBLE);
				
			}	
		}
		// A missing title extra finishes the activity at once. When Wi-Fi is off, no query is sent
		// here and onResume shows the pending dialog.
		if (  i!= null && i.hasExtra("com.pv.twonkyvideo.title")) 
		{
			// get title use it 
			String title = i.getStringExtra("com.pv.twonkyvideo.title");
			TextView dialogTitle = (TextView) findViewById(R.id.tx_beam_dialog_title);
			dialogTitle.setText(String
					.format(this.getString(R.string.str_beam_title_beam_to), title));

			// get reference to content list
			rendererList = (HorizontalList) findViewById(R.id.hl_renderer_list);
			rendererList.setOnItemClickListener(this);
			// check if wifi is on 
			if (checkWifi())
			{
				// query renderers
				if (queryQueries())
				{
					// wait for results
				}
				else
				{
					Log.e(TAG, "Query failed!");
					finish();
				}
			}
		} 
		else 
		{
			Log.e(TAG, "No intent!");
			finish();
		}
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		if(this.dialogShown)
		{
			// On the resume that follows the Wi-Fi dialog, message 31 goes to the handler after
			// two seconds and the flag is cleared.
			handler.sendEmptyMessageDelayed(31, 2000L);
			this.dialogShown = false;
			
		}
		
		else if(this.wifiDialogPending)
		{
			Dialog dialog = DialogFactory.createDialog2(this, 1, null, handler);
			if (dialog != null)
				dialog.show();
			this.wifiDialogPending = false;
			this.dialogShown = true;
		}
		
		// Posted on every resume; onPause drops all handler messages, so this delay starts over
		// from each resume.
		handler.sendEmptyMessageDelayed(2001, 20000L);
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		// The observer and cursor listeners are released only when finishing, but pending handler
		// messages are dropped on every pause.
		if (isFinishing()) 
		{
			this.rendererAdded = false;
			waitingForRenderers = false;
			SearchManager2.getInstance().deleteObserver(this);
			if (rendererCursor != null)
				rendererCursor.clearListeners();
		}
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public final void onItemClick(View v) 
	{
		final Object renderer = (Object) v.getTag();
		// Only list items tagged with a RendererInfo respond; the choice is stored and message 20
		// is sent to the handler.
		if (renderer instanceof RendererInfo) 
		{
			this.selectedRenderer = (RendererInfo) renderer;
			handler.sendEmptyMessage(20);

		}
	}

	final void returnRenderer(final RendererInfo selectedRenderer) {
		final Intent intent = new Intent();
		// return selected renderer 
		intent.putExtra("com.pv.twonkyvideo.rendererId", selectedRenderer.bookmark);
		intent.putExtra("com.pv.twonkyvideo.rendererTitle", selectedRenderer.name);
		intent.putExtra("com.pv.twonkyvideo.rendererIcon", selectedRenderer.icon);
		setResult(1002, intent);
		finish();
	}

	@Override
	public final void update(Observable observable, Object data) 
	{
		// look for search messages
		if (MessageHelper.matchesMessageArg(data, rendererQueryId)) 
		{
			final Message msg = (Message) data;

			switch (msg.arg1) 
			{
				case 0:
					Cursor c2 = SearchManager2.getInstance().getResults2(rendererQueryId);
					if (c2 != null) 
					{
						// The result is used as an ImageCursor so icons can be read as bitmaps;
						// startManagingCursor ties the cursor to the activity lifecycle.
						rendererCursor = ((ImageCursor) c2);
						rendererCursor.registerContentObserver(cursorObserver);
						rendererCursor.addListener(cursorListener);
						this.startManagingCursor(rendererCursor);
						
						final String s2 = "Cursor count: " + rendererCursor.getCount();
						populateRenderers();
					}
					break;
	
				default:
					MessageHelper.showErrorMessage(getApplicationContext(), msg);
					finish();
					break;
			}
		}
	}

	
	/**
	 * Check if wifi is enabled. 
	 * @return
	 */
	final boolean checkWifi() 
	{
		WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		boolean success = true;
		// If the Wi-Fi dialog has already been shown, the check passes even with Wi-Fi off, and
		// the query is sent anyway.
		if (!wifiManager.isWifiEnabled() && !dialogShown) 
		{
			wifiDialogPending = true;
			success = false;
		}
		return success;
	}
	
	/**
	 * Get a list of renderers
	 * @return
	 */
	final boolean queryQueries()
	{
		boolean result = true;
		SearchManager2.getInstance().addObserver(this);
		// A query id of 0 means the request failed and onCreate finishes; otherwise two delayed
		// messages are armed for 20 seconds.
		rendererQueryId = SearchManager2.getInstance().doQuery(QueryBuilder.buildGetRenderers(), 1);
		if (rendererQueryId != 0) 
		{
			waitingForRenderers = true;
			handler.sendEmptyMessageDelayed(180, 20000L);
			handler.sendEmptyMessageDelayed(2001, 20000L);
		} 
		else
			result = false;
		return result;
	}

	/**
	 * Builds one list item for each usable cursor row, then sends message 0 to the handler even
	 * when no row was added.
	 */
	final void populateRenderers() 
	{
		String renderer;
		int iconSize;
		if (rendererCursor != null && !rendererCursor.isClosed()) 
		{
			if(rendererCursor.moveToFirst()) 
			{
				iconSize = (int)this.getResources().getDimension(R.dimen.beam_renderer_item_icon_size);
				do {
					try	{
						renderer = rendererCursor.getString(rendererCursor.getColumnIndexOrThrow("isLocalDevice"));
						// ignore item that doesn't belong to the renderer.
						final boolean belongsToRenderer = rendererCursor.getString(rendererCursor.getColumnIndexOrThrow("ObjectType")) != null;
						if(belongsToRenderer && renderer != null)
						{
							RendererInfo item = new RendererInfo();
							// A row whose isLocalDevice reads "true" in any letter case and whose
							// name is TwonkyVideoRenderer is dropped. A row whose bookmark equals
							// the requested id is passed to returnRenderer.
							item.name = rendererCursor.getString(rendererCursor.getColumnIndexOrThrow("friendlyName"));
							item.bookmark = rendererCursor.getString(rendererCursor.getColumnIndexOrThrow("nmc:bookmark"));
							item.icon = rendererCursor.getBitmap(rendererCursor.getColumnIndexOrThrow("nmc:icon"), iconSize, iconSize);
							// ignore self
							if(Boolean.valueOf(renderer) && "TwonkyVideoRenderer".equals(item.name)) {
								// continue jumps to the moveToNext check, so only this row is
								// skipped.
								continue;
							}
							// if we are beaming, check if the same renderer is in list.
							if(item.bookmark.equals(rendererId)) {
								// if same, automatically beam to this renderer. 
								returnRenderer(item);
							}
							// Reached for every other valid row, including one just returned to
							// the caller; a default TV icon is used when the cursor has no bitmap.
							final View view = this.getLayoutInflater().inflate(R.layout.item_beam_renderer, null);
							ImageView icon = (ImageView) view.findViewById(R.id.iv_renderer_icon);
							if(item.icon != null)
								icon.setImageBitmap(item.icon);
							else
								icon.setImageResource(R.drawable.ic_beam_device_tv_small);
							TextView title = (TextView) view.findViewById(R.id.tv_renderer_title);
							title.setText(item.name);
							view.setTag(item);
							rendererList.addItem(view);
							rendererAdded = true;
						}
					} catch(IllegalArgumentException e) {
						Log.e(TAG, "Cursor column does not exitst");
					}
				} while(rendererCursor.moveToNext());
			}
		}
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public final void onCancelClicked(View v) {
		// Result code 1001 marks a cancelled pick, for both the cancel button and back.
		setResult(1001);
		finish();
	}
	
	@Override
	public final void onBackPressed() {
		setResult(1001);
		finish();
	}
	
	/**
	 * Dialog 18 is built with the shared handler; if no dialog comes back, nothing is shown.
	 */
	final void showRendererErrorDialog() {
		final Dialog dialog = DialogFactory.createDialog2(this, 18, null, handler);
		if(dialog != null)
			dialog.show();

	}

}
