/*
 * Builds a CursorAdapter wired to an ItemActionListener, attaches a BottomBar, and gives a title
 * for a context. The two count methods take the same paging arguments around the last visible
 * item, one keyed by name with an album and name filter, the other by id with a section id.
 */
package com.pv.twonkyvideo.ui;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.app.BottomBar;

public interface ViewFactory {

	CursorAdapter createAdapter(Context context, ItemActionListener actionListener);

	void attachBottomBar(BottomBar bottomBar);
	
    String getTitle(Context context);
    
    int countItemsByName(String orderBy, String lastVisibleItemName, int directionNext,
            int maxCount, String search, String album, String name);
    
    int countItems(String orderBy, String lastVisibleItemId, int directionNext,
            int maxCount, String search, String album, int sectionId);


}
