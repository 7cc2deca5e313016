/*
 * Callback that receives the view of a clicked list item; HorizontalListClickListener calls it.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

public interface OnItemClickListener
{
    void onItemClick(View view);
}
