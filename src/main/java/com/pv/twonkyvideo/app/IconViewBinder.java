/*
 * Binds icon drawables for settings list items in a SimpleAdapter, and leaves every other view to
 * the adapter's default binding.
 */
package com.pv.twonkyvideo.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.pv.twonkyvideo.R;

final class IconViewBinder implements SimpleAdapter.ViewBinder {
	@Override
	public final boolean setViewValue(View view, Object data,
			String textRepresentation) {
		boolean result = false;
		int viewId = view.getId();
		// Returning true tells SimpleAdapter the view was handled, so the icon view is never bound
		// by default. If data is not a Drawable, the image stays unchanged.
		if (viewId == R.id.iv_settings_item_icon) {
			if (data instanceof Drawable) {
				((ImageView) view).setImageDrawable((Drawable) data);
			}
			result = true;
		}
		return result;
	}
}
