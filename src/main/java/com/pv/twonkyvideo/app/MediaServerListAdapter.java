/*
 * Lists media servers from a cursor while hiding rows whose friendly name is missing or equals the
 * proxy-server title. changeCursor scans the new cursor once and builds positionMap, from visible
 * list positions to cursor rows, plus count, the number of visible rows; getCount, getItem and
 * getItemId then work in visible positions and translate through the map. getView repositions the
 * cursor and falls back to row 0 or an empty layout when the cursor is closed or too short or when
 * binding throws. Rows are inflated from item_video_list, filled by ServerItemViewBinder, and have
 * their details button hidden.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.ui.ItemActionListener;

import java.util.HashMap;

public final class MediaServerListAdapter extends CursorAdapter {

	final Context context;
	final ItemActionListener listener;

	private final LayoutInflater inflater;
	private final CursorViewBinder viewBinder;

	/**
	 * Number of visible servers found by the last changeCursor; it is reported as the list size
	 * instead of the cursor's own row count.
	 */
	private int count;
	/**
	 * Maps visible list position to cursor row index, both boxed Integers; for cursor rows [A,
	 * proxy, B] it holds {0→0, 1→2} and count is 2.
	 */
	private final HashMap positionMap;

	public MediaServerListAdapter(Context context, ItemActionListener listener)
    {
		super(context, null);
		this.context = context;
		this.viewBinder = new ServerItemViewBinder(this);
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;

		this.positionMap = new HashMap();
        this.count = 0;
    }

	/**
	 * Moves the cursor to the requested list position, then swaps in the mapped cursor row when
	 * positionMap has one. If the move fails, the cursor is closed, or the position is past the
	 * cursor's count, it clears the map, closes the cursor on the failing paths and falls back to
	 * position 0. An IllegalStateException from CursorAdapter.getView yields the empty-row layout
	 * instead.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
    {
		String message;
		if (getCursor() instanceof ImageCursor) {
			ImageCursor cursor = (ImageCursor) getCursor();
			if (!cursor.isClosed()) {

				// translate the list position into the cursor row
				message = "getView() move to position " + position;
				if (!cursor.moveToPosition(position)) {
					Log.e("MCServerCursorAdapter",
							"ERROR moveToPosition(position) failed ");
					cursor.close();
					positionMap.clear();
					position = 0;
				} else {
					if (positionMap.containsKey(position)) {
						position = Integer.valueOf(positionMap.get(position)
								.toString());
					}
				}
			} else {
				Log.w("MCServerCursorAdapter", "getView: cursor is closed");
				positionMap.clear();
				position = 0;
			}
			// The comparison is strict, so a position equal to the count passes here;
			// CursorAdapter.getView then throws IllegalStateException for it, and the catch below
			// handles that.
			if (cursor.getCount() < position) {
				Log.e("MCServerCursorAdapter",
						"ERROR cursor.getCount()< position: "
								+ cursor.getCount() + " < " + position);
				cursor.close();
				positionMap.clear();
				position = 0;
			}
		}

		message = "getView() getview position / map" + position + " / "
				+ positionMap;
		View view;
		// CursorAdapter.getView throws IllegalStateException when it has no valid data or cannot
		// move to the position; returning an empty row keeps the list drawing.
		try {
			view = super.getView(position, convertView, parent);
		} catch (IllegalStateException e) {
			Log.e("MCServerCursorAdapter",
					"IllegalStateException in getView()", e);
			view = inflater.inflate(R.layout.item_video_river_empty, null);
		}
		return view;
	}

	/**
	 * Translates the visible position through positionMap before asking CursorAdapter; with the
	 * map {1→2}, getItem(1) returns the item at cursor row 2.
	 */
	@Override
	public final Object getItem(int position)
    {
		String old = "old position: " + position;
		String neww ="new position: " + positionMap.get(position);
		return super.getItem(Integer.valueOf(positionMap.get(position)
				.toString()));
	}

	/**
	 * Uses the same translation as getItem, so item ids belong to the mapped cursor row.
	 */
	@Override
	public final long getItemId(int position)
    {
		String old = "old position: " + position;
        String neww ="new position: " + positionMap.get(position);
        return super.getItemId(Integer.valueOf(positionMap.get(position)
				.toString()));
	}

	/**
	 * Returns the filtered count from changeCursor, so hidden servers take no list slot.
	 */
	@Override
	public final int getCount() {
		String message = "getCount(): " + count;
		return count;
	}

	/**
	 * Rebuilds count and positionMap before handing the cursor to CursorAdapter, so the new size
	 * is in place when the adapter notifies its observers. A cursor that is not an ImageCursor, or
	 * an empty one, leaves count at 0 and the list empty.
	 */
	@Override
	public final void changeCursor(Cursor newCursor)
    {
		count = 0;
		positionMap.clear();
		if (newCursor instanceof ImageCursor) {
			ImageCursor cursor = (ImageCursor) newCursor;
			// i counts every cursor row, visible or hidden, while count counts only visible ones.
			int i = 0;
			if (cursor.moveToFirst()) {
				do {
					String friendlyName = CursorBinder.readCursorString(cursor, "friendlyName", context);
					// servers without a name and the proxy server are not listed
					boolean match = true;
					if (friendlyName == null
							|| context.getString(R.string.str_title_proxy_server)
									.equals(friendlyName)) {
						match = false;
						String message = "Server hidden: " + friendlyName;
					}
					if (match) {
						// Keys and values are auto-boxed; getView, getItem and getItemId read the
						// values back through toString and Integer.valueOf.
						positionMap.put(count, i);
						count += 1;
					}
					i++;
				} while (cursor.moveToNext());
			}
		}
		super.changeCursor(newCursor);
	}

	/**
	 * Reports empty when no visible servers remain, even if the cursor still holds hidden rows.
	 */
	@Override
	public final boolean isEmpty() {
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Binds the title, row layout and play image through viewBinder with column index 0;
	 * ServerItemViewBinder picks what to bind by view id and ignores that index.
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			View itemView = view.findViewById(R.id.layout_item_web_video);
			CursorBinder.readCursorString(cursor, "_id", context);

			TextView bindTextTitle = ((TextView) view
					.findViewById(R.id.tx_item_web_video_title));
			ImageButton bindImagePlay = (ImageButton) view
					.findViewById(R.id.ibt_item_web_video_play);
			ImageButton buttonMenu = (ImageButton) view.findViewById(R.id.ibt_item_web_video_details);
            //hide the details button for servers
            if (buttonMenu != null) {
                buttonMenu.setVisibility(View.GONE);
            }

			viewBinder.bind(bindTextTitle, cursor, 0);
			viewBinder.bind(itemView, cursor, 0);
			viewBinder.bind(bindImagePlay, cursor, 0);
		}
	}



	/**
	 * Inflated rows carry the title, layout, play and details ids that bindView looks up.
	 */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
		return inflater.inflate(R.layout.item_video_list, parent, false);
	}

}
