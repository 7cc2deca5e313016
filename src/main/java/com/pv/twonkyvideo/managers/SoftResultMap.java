/*
 * Maps query id to a result held through a SoftReference, so cached values can be reclaimed under
 * memory pressure. put and putResult wrap the value, while get unwraps it and returns null for a
 * missing or cleared entry. containsKey also removes a cleared entry. Entries keep insertion
 * order, and after each insert the eldest is dropped only if its referent was already cleared, so
 * there is no size limit.
 */
package com.pv.twonkyvideo.managers;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftResultMap extends LinkedHashMap {
    public final Object put(final Object key, final Object result) {
        // A key that is not an Integer makes the cast throw.
        return putResult((Integer) key, result);
    }

    protected final boolean removeEldestEntry(final Map.Entry entry) {
        final Object result = entry.getValue();
        return (result instanceof SoftReference) ? ((SoftReference)result).get() == null : false;
    }

    public final Object get(final Object key) {
        final Object result = super.get(key);
        Object resultObject;
        if (result instanceof SoftReference) {
            final SoftReference resultRef = (SoftReference)result;
            resultObject = (resultRef.get() == null)? null : resultRef.get();
        } else {
            resultObject = null;
        }
        return resultObject;
    }

    public final boolean containsKey(final Object key) {
        boolean containsKey;
        final Object result = super.get(key);
        if (result instanceof SoftReference) {
            if (((SoftReference)result).get() == null) {
                super.remove(key);
                containsKey = false;
            } else {
                containsKey = true;
            }
        } else {
            containsKey = false;
        }
        return containsKey;
    }

    public final Object putResult(final Integer i, final Object result) {
        return super.put(i, new SoftReference(result));
    }
}
