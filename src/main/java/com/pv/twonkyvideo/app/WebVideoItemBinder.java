/*
 * Binds one video row for WebVideoCursorAdapter, but only when the row's cursor is a CachedCursor
 * wrapping an ImageCursor. bindPlayButton resets the thumbnail to a placeholder and loads the
 * row's image bitmap at the button's size. It wires the thumbnail and the row layout to the play
 * action and the details button to the item menu, and hides details for containers. bindExtraViews
 * fills the title, duration and view count through CursorBinder and the source line from the
 * record's UserRating. Listeners capture the wrapped cursor's position at bind time.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.b.b.ImageCursor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.query.CachedCursor;
import com.pv.twonkyvideo.ui.ItemActionListener;

/**
 * A WebVideoCursorAdapter that binds the texts, thumbnail and buttons of a video item
 */
public class WebVideoItemBinder extends WebVideoCursorAdapter {

	private static final String TAG = WebVideoItemBinder.class.getSimpleName();

	public WebVideoItemBinder(Context context, ItemActionListener listener) {
		super(context, listener);
	}

	@Override
	protected final void bindPlayButton(String itemId, String accessMode,
			Cursor cursor, View viewItem, ItemActionListener listener) {

		// Only a CachedCursor exposes an inner cursor; any other cursor type leaves wrappedCursor
		// null and the method binds nothing.
		Cursor wrappedCursor = null;
		if (cursor instanceof CachedCursor) {
			CachedCursor cachedCursor = (CachedCursor) cursor;
			wrappedCursor = cachedCursor.getWrappedCursor2();
		}

		if (wrappedCursor instanceof ImageCursor) {

			ImageButton thumbnailView = (ImageButton) viewItem.findViewById(R.id.ibt_item_web_video_play);

			//check if container or item
			thumbnailView.setImageResource(R.drawable.ic_video_placeholder);
			// isContainer is read as text and compared with "true", ignoring case, further down; a
			// null value counts as an item and keeps the details button.
			int isContainerIndex = wrappedCursor.getColumnIndex("isContainer");
			String contentDir = wrappedCursor.getString(isContainerIndex);

			thumbnailView.setTag(itemId);
			// This is the wrapped cursor's position, which the listeners pass unchanged to
			// onItemClick and onItemMenuClick.
			int position = wrappedCursor.getPosition();
			ItemPlayClickListener clickListener = new ItemPlayClickListener(this,
					listener, accessMode, position);
			// The thumbnail and the row layout share one listener, so tapping either one starts
			// the same action.
			thumbnailView.setOnClickListener(clickListener);

			View itemView = viewItem.findViewById(R.id.layout_item_web_video);
			itemView.setTag(itemId);
			itemView.setOnClickListener(clickListener);

            int width = thumbnailView.getWidth(); // Size of the placeholder
                    // image
            int height = thumbnailView.getHeight(); // Size of the placeholder
            // image

            int columnIndex = wrappedCursor.getColumnIndex("image");
            try {

                // If getBitmap throws ArrayIndexOutOfBoundsException, the exception is logged and
                // the placeholder stays.
                Bitmap bitmap = ((ImageCursor) wrappedCursor).getBitmap(columnIndex, width, height);
                if (bitmap != null) {
                    // The bitmap goes on the background and the foreground image is cleared, so
                    // the placeholder set above does not draw over it.
                    thumbnailView.setImageBitmap(null);
                    thumbnailView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "setImages ArrayIndexOutOfBoundsException", e);
            }

			ImageButton buttonMenu = (ImageButton) viewItem.findViewById(R.id.ibt_item_web_video_details);

            // Boolean.toString(true) is "true", so containers whose isContainer reads "true" in
            // any case lose the details button.
            if (contentDir != null && contentDir.equalsIgnoreCase(Boolean.toString(true))) {
                buttonMenu.setVisibility(View.GONE);
            } else {
                buttonMenu.setVisibility(View.VISIBLE);
                buttonMenu.setTag(itemId);
                buttonMenu.setOnClickListener(new ItemDetailsClickListener(this,
                        listener, accessMode, position));
            }
        }
	}

	@Override
	protected final void bindExtraViews(View itemView, Cursor cursor,
			Context context) {
        // w stays null for any cursor that is not a CachedCursor, and txtSource is set only when w
        // is an ImageCursor.
        Cursor w = null;
        String text = "setContent " + itemView.toString();
		if (cursor instanceof CachedCursor) {
			CachedCursor cachedCursor = (CachedCursor) cursor;
			w = cachedCursor.getWrappedCursor2();
		}
        TextView txtTitle = (TextView) itemView.findViewById(R.id.tx_item_web_video_title);
		TextView txtSource = (TextView) itemView.findViewById(R.id.tx_item_web_video_source);
        TextView txtDuration = (TextView) itemView.findViewById(R.id.tx_item_web_video_duration);
        TextView txtViews = (TextView) itemView.findViewById(R.id.tx_item_web_video_viewed);

        CursorBinder.bindCursorField(
				txtTitle, "videoName",
                w, null, context);
        if (w instanceof ImageCursor) {
            MetadataRecord extraItem = ((ImageCursor) w).getItem();
            // When getItem returns null, the source view keeps whatever text it held from an
            // earlier use of the recycled row.
            if (extraItem != null) {
                txtSource.setText(((ImageCursor) w).getItem().getString("UserRating"));
            }
        }
        CursorBinder.bindCursorField(txtDuration, "duration",
                w, null, context);
        // Only the view-count field passes extra text, the localized str_views string; the title
        // and duration pass null.
        CursorBinder.bindCursorField(txtViews, "sourceViewCount",
                w, context.getText(R.string.str_views).toString(), context);

	}
}
