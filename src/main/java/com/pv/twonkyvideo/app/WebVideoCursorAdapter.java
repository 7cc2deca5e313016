package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.ui.ItemActionListener;

/**
 * Base adapter for web video rows. Subclasses fill their own views in bindExtraViews; this class
 * wires up the play button, the row layout and the details button.
 */
public abstract class WebVideoCursorAdapter extends CursorAdapter {
	private static final String logTag = WebVideoCursorAdapter.class.getSimpleName();
	private final LayoutInflater inflater;
	private final ItemActionListener callback;
	
	public WebVideoCursorAdapter(Context context, ItemActionListener callback) {
		// Starts with no cursor, so there are no rows until a cursor is swapped in.
		super(context, null);
		inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			// A missing "_id" column throws IllegalArgumentException. It is caught below, so that
			// row is left unbound and nothing crashes.
			final String itemId = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))).toString();
			int typeColumn = cursor.getColumnIndex("itemTypeId");
			// If the cursor has no "itemTypeId" column, the row gets no binding at all, not even
			// the subclass's extra views.
			if (typeColumn >= 0) {
				final String itemType = cursor.getString(typeColumn);
				bindExtraViews(view, cursor, context);
				bindPlayButton(itemId, itemType, cursor, view, callback);
			}
				
		} catch(IllegalArgumentException ex) {
			ex.printStackTrace();
			Log.e(logTag, "No ID");
		}
	}

	protected abstract void bindExtraViews(View view, Cursor cursor, Context context);
	
	protected void bindPlayButton(String id, String type, Cursor cursor, View view, ItemActionListener callback) {
		String itemId = id.toString();
		ImageButton playbutton = (ImageButton)view.findViewById(R.id.ibt_item_web_video_play);
		playbutton.setImageResource(R.drawable.ic_video_placeholder);
		playbutton.setTag(itemId);
    	final String imageLoc = CursorBinder.readCursorString(cursor, "image", view.getContext());
		// The position is read now because the cursor moves on to bind other rows. Each listener
		// must keep its own row's position.
		final int cursorPosition = cursor.getPosition();
    	ItemActionClickListener actionListener = new ItemActionClickListener(this, callback, type, cursorPosition);
    	playbutton.setOnClickListener(actionListener);
    	View layout = view.findViewById(R.id.layout_item_web_video);
    	layout.setTag(itemId);
    	layout.setOnClickListener(actionListener);
		bindDetailsButton(id, type, cursor, view, callback);
		
		// Set the image
		ImageCache imageCache = ImageCache.getInstance();
		// The image is set last, after the button already shows the placeholder and carries the
		// item id as its tag.
		imageCache.setImageFromUri(playbutton, imageLoc, itemId);
	}

	protected void bindDetailsButton(String id, String type, Cursor cursor, View view, ItemActionListener callback) {
		ImageButton detailsbutton = (ImageButton)view.findViewById(R.id.ibt_item_web_video_details);
		detailsbutton.setTag(id);
		final int cursorPosition = cursor.getPosition();
    	ItemActionAltClickListener actionListener = new ItemActionAltClickListener(this, callback, type, cursorPosition);
    	detailsbutton.setOnClickListener(actionListener);		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the row itself.
		return inflater.inflate(R.layout.item_video_list, parent, false);
	}
}
