/*
 * Orders boxed Long values numerically with Long.compare, so no subtraction can overflow.
 */
package com.pv.metrics;

import java.util.Comparator;

final class LongComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Long o1L = (Long) o1;
        Long o2L = (Long) o2;
        return Long.compare(o1L.longValue(), o2L.longValue());
    }
}
