/*
 * Insertion-ordered map that drops its oldest entry once an insert pushes it past ten entries.
 */
package com.pv.twonkyvideo.query;

import java.util.LinkedHashMap;
import java.util.Map;

// Keeps at most ten entries
final class EvictingMap extends LinkedHashMap {
	
    @Override
    protected final boolean removeEldestEntry(final Map.Entry eldest) {
        return size() > 10;
    }
    
}
