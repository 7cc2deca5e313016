/*
 * Declares one callback that receives a clicked list row's position and its view.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

public interface ListItemClickListener {
	void onItemClick2(int position, View v);
}
