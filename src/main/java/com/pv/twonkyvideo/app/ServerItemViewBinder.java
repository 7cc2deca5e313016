/*
 * Fills one server row from the current cursor row, choosing what to bind by the target view's id
 * rather than the column index. Every bound view gets a BookmarkTag with the row's nmc:bookmark
 * and friendly name. The row layout and icon button get a click listener, the icon shows the
 * server's bitmap or a default server image, and the title shows the friendly name. It returns
 * false when the cursor is null, closed or empty, when the row has no bookmark, or when the view
 * id is not one it handles.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;

final class ServerItemViewBinder implements CursorViewBinder {

	final MediaServerListAdapter adapter;

	ServerItemViewBinder(MediaServerListAdapter adapter)
    {
		this.adapter = adapter;
	}

	@Override
	public final boolean bind(View view, Cursor cursor, int columnIndex) {
		if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0
				|| view == null) {
			return false;
		}

		// Requires an ImageCursor, because another cursor type throws ClassCastException here; a
		// missing nmc:bookmark column makes getColumnIndexOrThrow throw IllegalArgumentException.
		ImageCursor imageCursor = (ImageCursor) cursor;
        String bookmarkIdentifier = imageCursor.getString(imageCursor
                .getColumnIndexOrThrow("nmc:bookmark"));

		if (bookmarkIdentifier == null) {
			return false;
		}

		String friendlyName = CursorBinder.readCursorString(imageCursor, "friendlyName", adapter.context);

		view.setTag(new BookmarkTag(bookmarkIdentifier, friendlyName));

		View.OnClickListener listener = null;
		switch (view.getId()) {
		case R.id.layout_item_web_video:
			listener = createClickListener();
			view.setOnClickListener(listener);
			return true;

		case R.id.ibt_item_web_video_play:
			listener = createClickListener();
			view.setOnClickListener(listener);
			ImageView thumbnailView = (ImageView) view;

			// Clears the image and background first because row views are recycled; otherwise a
			// row with no icon whose type is not Server would keep the previous row's picture.
			thumbnailView.setImageBitmap(null);
			thumbnailView.setBackgroundDrawable(null);

			thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			MetadataRecord rec = imageCursor.getItem();
			if (rec != null) {
				String objType = rec.getString("ObjectType");
				if (objType != null) {

					// The bitmap is requested at the view's current size, which is 0x0 before the
					// view has been laid out.
					int iconIndex = imageCursor
							.getColumnIndex("nmc:icon");
					Bitmap bitmap = imageCursor.getBitmap(iconIndex,
							thumbnailView.getWidth(), thumbnailView.getHeight());
					if (bitmap != null) {
						thumbnailView.setImageBitmap(bitmap);
					} else if (objType.equals("Server")) {
						thumbnailView
								.setImageResource(R.drawable.ic_my_collection_server_default);
					}
				}
			}
			return true;

		// A row without a friendly name falls through to return false and leaves the title view's
		// earlier text and visibility in place.
		case R.id.tx_item_web_video_title:
			if (friendlyName != null) {
				((TextView) view).setText(friendlyName);
				view.setVisibility(View.VISIBLE);

				return true;
			}
			break;
		}
		return false;
	}

	private View.OnClickListener createClickListener() {
		return new ServerItemClickListener(this);
	}
}
