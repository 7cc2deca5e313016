/*
 * Offers an email share choice as a list source that loads nothing. It only carries a ShareOption
 * with id 2, a localized label and an icon. Its count, first index and load methods all return 0,
 * and clear does nothing, so observers never receive results from it.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.os.Bundle;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.ShareOption;
import com.pv.twonkyvideo.ui.VideoListSource;

public final class EmailShareOption extends VideoListSource {
	
	private final ShareOption shareOption;
	
	public EmailShareOption(final Context context) {
		super();
		shareOption = new ShareOption(2, 
				context.getString(R.string.str_share_option_email), 
				R.drawable.btn_share_icon_email);		
	}

	@Override
	public final void clear() {
		// nothing
	}

	@Override
	public final int getFirstIndex() {
		return 0;		
	}

	@Override
	public final ShareOption getFilter() {
		return shareOption;
	}

	@Override
	public final int getTotalCount() {
		return 0;
	}

	@Override
	public final int loadItems(final Bundle params) {
		return 0;
	}
	
}
