/*
 * Video list screen that ignores scroll and long-click events and opens dialog 24 when there are
 * no results.
 */
package com.pv.twonkyvideo.app;

import android.view.View;
import android.widget.AbsListView;

public class PopularVideosListScreen extends BaseVideoListScreen 
{	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	
	@Override
	public void onLongClick(View arg0) 
	{
	}
	
	@Override
	public final void onEmptyResults(){
		this.showDialog(24);
	}

}
