/*
 * Orders keys by String natural order; any non-String key fails the cast.
 */
package com.pv.metrics;

import java.util.Comparator;

final class KeyComparator  implements Comparator {        
    @Override
    public final int compare(Object o1, Object o2) {
        return ((String) o1).compareTo((String) o2);
    }
}
