/*
 * Empty ListActivity subclass that adds no members or behaviour.
 */
package com.pv.twonkyvideo.app;

import android.app.ListActivity;

public class SearchResultsBase extends ListActivity {
	
}
