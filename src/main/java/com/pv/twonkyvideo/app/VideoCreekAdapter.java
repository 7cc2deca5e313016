package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.query.CachedCursor;

import java.util.HashMap;

/**
 * Same filtering as CreekCursorAdapter for the playback screen, plus a widget whose current tag
 * marks the selected item and public helpers to translate positions.
 */
public class VideoCreekAdapter  extends CursorAdapter {
	/**
	 * View position to data position, filled only by changeCursor while filtering.
	 */
	private final HashMap positionMap ;
	/**
	 * Data position to view position, the inverse of positionMap.
	 */
	private final HashMap reversePositionMap;
	private int visibleCount;
	private boolean filtered;
	private final LayoutInflater inflater;


	private static final String TAG = VideoCreekAdapter.class.getSimpleName();
	private final int displayMode;
	private final Context context;
	private final RiverRow river;
	/**
	 * May be null; bindView then skips the selection highlight.
	 */
	private VideoCreekWidget widget;
	private final VideoGridController itemHandler;

	public VideoCreekAdapter(Context context, int displayMode, RiverRow river, VideoGridController itemHandler, VideoCreekWidget widget ) {
		super(context, null);
		this.displayMode = displayMode;
		this.context = context;
		this.river = river;
		this.widget = widget;
		this.itemHandler = itemHandler;
		 positionMap = new HashMap();
		 reversePositionMap = new HashMap();
		 visibleCount=0;
		 filtered=false;
		 inflater =  LayoutInflater.from(context);
	}

	/**
	 * Get the view for a given view location, this method acts as a wrapper on
	 * the super.getView() method. The main difference is that we check to see
	 * if the cursor passed by this getView() call is a CachedCursor, if so we
	 * extract the actual image cursor that corresponds to the acutal adapter
	 * view position (because the cached cursor might have moved on then the
	 * current adapter view position).
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v(TAG, "getView()");

		Cursor cursor = getCursor();
		if (cursor instanceof CachedCursor) {
			if (((CachedCursor) cursor).getWrappedCursor2() instanceof ImageCursor) {
				cursor = ((CachedCursor) cursor).getWrappedCursor2();
				Log.d(TAG, "getView() move to position " + position);
				// A failed move closes the wrapped cursor, clears both maps and falls back to 0;
				// the closed check below then triggers too. The move goes through the outer
				// cursor, which moves the wrapped one: moved alone, the outer cursor would keep
				// its old position and skip the move to the mapped row.
				if(!getCursor().moveToPosition(position)){
					Log.e(TAG, "ERROR moveToPosition(position) failed ");
					cursor.close();	
					positionMap.clear();
					reversePositionMap.clear();
					position=0;
				}else if (positionMap.containsKey(position)){
					position=(Integer)positionMap.get(position);
				}
			}
		}

		//paranoia
		if (cursor.isClosed()){
			Log.e(TAG, "ERROR cursor.isClosed == true ");
			positionMap.clear();
			reversePositionMap.clear();
			position=0;
		}
		
		// Only a position above the row count restarts at 0; a position equal to the count passes.
		if ( cursor.getCount()<position)	{		
			Log.e(TAG, "ERROR cursor.getCount() < position: " +cursor.getCount()+" < "+position );
			cursor.close();	
			positionMap.clear();
			reversePositionMap.clear();
			position=0;
		}
		
		Log.d(TAG, "getView(): position  moveToPosition " + position);
		View view;
		// CursorAdapter throws IllegalStateException for an invalid cursor or an unreachable
		// position; an empty placeholder row is shown instead.
		try {
			view=super.getView(position, convertView, parent);
		} catch (IllegalStateException ise){
			ise.printStackTrace();
			Log.e(TAG, "IllegalStateException in getView()");
			view = inflater.inflate(R.layout.item_video_river_empty, null);
		}	
		return view;
	}
	
/**
 *  We need to override this method due to the fact that we have a fake column in our
 *  table called "isContainer", which in in the end is the one that determines
 *  how many items there are in the database to be shown
 */
@Override
public int getCount() {
	Log.v(TAG, "getCount()");
	int count;
	if(filtered){
		count = visibleCount;
	} else {
		count=super.getCount();
	}
	return count;
			
}

/**
 *  Shuffles the requested positions according to differences between underlying database and
 *  the filtered view.
 */
@Override
public Object getItem(int position) {
	Log.v(TAG, "getItem()");
	Object item;
	// Position must be below visibleCount; an unmapped position gives null, which cannot be
	// unboxed.
	if(filtered){
		item=super.getItem((Integer)positionMap.get(position));
	} else {
		item=super.getItem(position);
	}
	return item;
}

/**
 *  Initializes the maps for mapping view and data positions according to underlying database
 */

@Override
public void changeCursor(Cursor cursor) {
	// Maps start empty for each new cursor, so nothing from the old cursor remains.
	visibleCount=0;
	positionMap.clear();
	reversePositionMap.clear();
	if (cursor instanceof CachedCursor) {
		if (((CachedCursor) cursor).getWrappedCursor2() instanceof ImageCursor) {
			filtered=true;
			ImageCursor icursor = (ImageCursor)((CachedCursor) cursor).getWrappedCursor2(); 
			// An empty cursor keeps filtered true with visibleCount 0. Example: isContainer values
			// "true", "false", "true", null map view 0 to data 1 and view 1 to data 3.
			if(icursor.moveToFirst()){
				do {
					int currentPos = icursor.getPosition();
					int colIndex = icursor.getColumnIndex("isContainer");
					boolean visible;
					// Missing column or null value means visible; "true" is matched ignoring case.
					if (colIndex != -1) {
						String isContainer = icursor.getString(colIndex);
						if (isContainer != null && isContainer.equalsIgnoreCase("true")) {
							visible = false;
						} else {
							visible = true;
						}
					} else {
						visible = true;
					}
					if(visible ){
						positionMap.put(visibleCount,currentPos);
						reversePositionMap.put(currentPos,visibleCount);
						Log.d(TAG, "maps "+visibleCount+" to "+ currentPos );
						visibleCount++;
					}
				} while (icursor.moveToNext());
			}
		}else{
			filtered=false;
		}
	} else {
		filtered=false;
	}

	// Called last, so the notification from super already sees the rebuilt maps and count.
	super.changeCursor(cursor);

}

@Override
public long getItemId(int position) {
	Log.v(TAG, "getItemId()");
	long id;
	// Unmapped positions get id 0; mapped ones read the id at the mapped data position.
	if(filtered){
		Log.d(TAG, "old position: " + position);
		Integer newPosition=(Integer)positionMap.get(position);
		Log.d(TAG, "new position: " + newPosition);
		if (positionMap.containsKey(position)) {
			id = super.getItemId(newPosition);
		} else {
			id=0;
		}
	} else {
		id = super.getItemId(position);
	}
	return id;
}

@Override
public boolean isEmpty() {
	boolean isempty;
	if (filtered){
		isempty= visibleCount==0;
	}else{
		isempty = super.isEmpty();
	}
	return isempty;
}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.v(TAG, "bindView");
		if ((cursor != null) && (view != null)) {
			String videoId = CursorBinder.readCursorString(cursor,"_id", this.context);
			String videoTitle = null;
			if (videoId != null) {
				videoTitle = CursorBinder.readCursorString(cursor, "videoName", this.context);
				view.setVisibility(View.VISIBLE);
				view.setOnTouchListener(new RiverTouchListener(itemHandler, river));
				view.setTag(videoId);
				ImageView imageView = ((ImageView) view.findViewById(R.id.ibt_video_creek_item));
				imageView.setTag(videoId);
				TextView videoTitleView= ((TextView) view.findViewById(R.id.tx_item_video_creek_title));
				videoTitleView.setText(videoTitle);
				videoTitleView.setTag(videoId);
				int colIndex = cursor.getColumnIndex("image");
				if (colIndex != -1) {
					// mode 1: the image is read from the image cursor itself
			    	if (displayMode == 1) {			    		
			    		Log.v(TAG, "setImageForTwonkyItem");
			    		int imageWidth = imageView.getWidth();
			    		int imageHeight = imageView.getHeight();
			    		int imageColIndex = cursor.getColumnIndex("image");
			    		if (imageColIndex >= 0 && ((ImageCursor)cursor).getBitmap(imageColIndex, imageWidth, imageHeight) != null) {
			    			Drawable drawable = ((ImageCursor)cursor).getDrawable(imageColIndex, imageWidth, imageHeight);
			    			imageView.setBackgroundDrawable(drawable);
			    		}    		
			    	} else {
			    		String thumbnail = cursor.getString(colIndex);
			    		ImageCache.getInstance().setImageFromUri(imageView,thumbnail, videoId);
			    	}
				}
				if(widget !=null){
					String currentTag = widget.getCurrentTag();
					// Marks the item whose id equals the widget's current tag as pressed and
					// selected.
					if (videoId.equals(currentTag)) {
						view.setPressed(true);
						view.setSelected(true);
					} else {
						view.setPressed(false);
						view.setSelected(false);
					}
				}
			}
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {	
		Log.v(TAG, "newView");
		View view = LayoutInflater.from(context).inflate(R.layout.item_video_frame_playback, parent, false);
		return view;
	}


	/**
	 * Maps the current view position to the data position, skipping the hidden records.
	 * 
	 * @param position The current view position.
	 * @return The corresponding position.
	 */
	public final int getDataPosition2(final int position) {
		Log.v(TAG, "getDataPosition()");
		int pos = position;
		Log.d(TAG, "view position: " + pos);
		Integer mappedPos =(Integer) positionMap.get(pos);
		if(mappedPos !=null){
			pos=mappedPos.intValue();					
			Log.d(TAG, "data position: " + pos);
		}
		return pos;
	}

	/**
	 * Maps the current data position of the image cursor to the view position (take
	 * into account the fact the we are just showing the non hidden records in out list).
	 * 
	 * @param position The current data position.
	 * @return The corresponding position.
	 */
	public final int getViewPosition2(final int position) {
		Log.v(TAG, "getViewPosition()");
		int pos = position;
		Log.d(TAG, "data position: " + pos);
		Integer mappedPos = (Integer)reversePositionMap.get(pos);
		if(mappedPos !=null){
			pos  = mappedPos.intValue();
			Log.d(TAG, "view position: " + pos);
		}
		return pos;
	}
}
