/*
 * Callback contract for bookmark changes on a server browse context.
 */
package com.pv.d.context;

public interface BookmarkListener extends BrowseListener {

    /**
     * 书签改变监听
     */
    void onBookmarkChanged(NmcServerContext context, String bookmark);

}
