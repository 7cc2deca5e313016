/*
 * Access-ordered map, so each read moves the entry to the end, with an initial capacity of 11 and
 * no size limit.
 */
package com.pv.twonkyvideo.query;

import java.util.LinkedHashMap;

// Access-ordered map
final class LruMap extends LinkedHashMap {

	LruMap() {
		super(11, .75f, true);
	}
	
}
