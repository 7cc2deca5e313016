/*
 * Holder class; the manager is created when this class is first loaded.
 */
package com.pv.twonkyvideo.managers;

final class SearchManagerHolder {
    public static final SearchManager2 INSTANCE = new SearchManager2();

    private SearchManagerHolder() {
    }
}
