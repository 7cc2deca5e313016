/*
 * Share option entry for SMS that performs no loading. clear does nothing, and loadItems,
 * getFirstIndex and getTotalCount all return 0 without contacting a server, so only getFilter
 * carries data.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.os.Bundle;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.ShareOption;
import com.pv.twonkyvideo.ui.VideoListSource;

public final class ShareSmsProvider extends VideoListSource {
    private final ShareOption shareOption;

    public ShareSmsProvider(Context context) {
        // Option id 3 with the SMS label and text icon from resources; the context is used only
        // here and is not kept.
        shareOption = new ShareOption(3, context.getString(R.string.str_share_option_sms),
                R.drawable.btn_share_icon_text);
    }
    
    @Override
    public final void clear() {
    }

    @Override
    public final ShareOption getFilter() {
        return shareOption;
    }

    @Override
    public final int loadItems(Bundle query) {
        return 0;
    }

    @Override
    public final int getFirstIndex() {
        return 0;
    }

    @Override
    public final int getTotalCount() {
        return 0;
    }
}
