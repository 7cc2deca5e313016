/*
 * Tracks the bookmark state of videos for a single bookmark button and shows it on that button.
 * createBookmark, deleteBookmark and requestBookmarkInfo each send a query through the
 * SearchManager2 singleton and record the returned request id in pendingRequests with the video's
 * objectID. update later matches a reply to one of those ids, stores the resulting bookmark id,
 * sets the button label, shows a toast, and drops the pending entry. register must run before any
 * other method, because it creates the three maps. isBookmarked reads the ids cached by earlier
 * replies.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BookmarkStatusHandler implements Observer {
	private static final String TAG = BookmarkStatusHandler.class.getSimpleName();
	private final TextView bookmarkButton;
	private final Context context;
	/**
	 * Request id returned by doQuery mapped to the objectID the request concerns; an entry is
	 * removed once its reply is handled.
	 */
	private Map pendingRequests;
	/**
	 * objectID mapped to its bookmark id, or to null when the video is known not to be bookmarked;
	 * a missing key means its state has not been asked for yet.
	 */
	private Map bookmarkIds;
	/**
	 * objectID mapped to the title used in toasts; it is filled when a create or delete starts.
	 */
	private Map bookmarkNames;
	
	public BookmarkStatusHandler(TextView bookmarkButton, Context context) {
		this.bookmarkButton = bookmarkButton;
		this.context = context;
	}
	
	/**
	 * BookmarkStatusHandler gets itself registered as a SearchManager2 observer.
	 * You can thus ask for important information by calling its methods and
	 * implicitly send and receive SearchManager2 messages.
	 */
	public final void register() {
		SearchManager2.getInstance().addObserver(this);
		pendingRequests = new HashMap();
		bookmarkIds = new HashMap();
		// Creating fresh maps here discards every pending request and cached state from an earlier
		// registration.
		bookmarkNames = new HashMap();
	}

	/**
	 * If you no longer require to use the available methods call
	 * this method for the BookmarkStatusHandler to be removed from 
	 * the observers list of SearchManager2.
	 */
	public final void unregister() {
		SearchManager2.getInstance().deleteObserver(this);
	}
	
	public final boolean hasNoPendingRequests() {
		return this.pendingRequests.isEmpty();
	}

	/**
	 * Finds the first pending request id that the message matches. arg1 0 is success, and the
	 * result bundle key picks the case: delete, create or bookmark count. arg1 34 is a failed
	 * create and arg1 35 a failed delete; on a failure the button goes back to its earlier label.
	 * For any other arg1 the entry is only dropped. A count reply of 2 sets the bookmarked label
	 * and caches bookmarkId, while 0 caches null.
	 */
	public final void update(Observable observableObj, Object message) {
		Message msg = (Message)message;
		Iterator i = this.pendingRequests.keySet().iterator();
		while(i.hasNext()) {
			Integer key = (Integer)i.next();
			if(MessageHelper.matchesMessageArg(message, key)) {
				if(msg.arg1 == 0) {
					Bundle resultBundle = SearchManager2.getInstance().getResultBundle(key.intValue());
					if(resultBundle.containsKey("bookmarkDeleted")) {
						String objectID = (String)this.pendingRequests.get(key.intValue());
						String infoMessage = "bookmarkDeleted " + objectID;
						this.bookmarkIds.put(objectID, null);
						String title = (String)this.bookmarkNames.get(objectID);
						String message2 = String.format(this.context.getString(R.string.str_toast_bookmark_deleted), title);
						ToastHelper.makeText(this.context, message2, Toast.LENGTH_SHORT).show();
						this.bookmarkButton.setText(R.string.str_bt_bookmark_video);
					} else if(resultBundle.containsKey("newBoomark")) {
						String objectID = (String)this.pendingRequests.get(key.intValue());
						String infoMessage = "bookmarkCreated " + objectID;
						String bookmarkID = resultBundle.getString("newBoomarkId");
						this.bookmarkIds.put(objectID, bookmarkID);
						String title = (String)this.bookmarkNames.get(objectID);
						String message2 = String.format(this.context.getString(R.string.str_toast_bookmark_created), title);
						ToastHelper.makeText(this.context, message2, Toast.LENGTH_SHORT).show();
						this.bookmarkButton.setText(R.string.str_bt_bookmarked_video);
					} else if (resultBundle.containsKey("bookmarkCount")) {
						String objectID = (String)this.pendingRequests.get(key.intValue());
						String infoMessage = "isBookmarkedInfoAvailable " + objectID;
						boolean isBookmarked = resultBundle.getInt("bookmarkCount") > 0;
						if(isBookmarked) {
							this.bookmarkButton.setText(R.string.str_bt_bookmarked_video);
							String bookmarkID = resultBundle.getString("bookmarkId");
							this.bookmarkIds.put(objectID, bookmarkID);
						} else {
							this.bookmarkButton.setText(R.string.str_bt_bookmark_video);
							this.bookmarkIds.put(objectID, null);
						}
					}
				} else if(msg.arg1 == 34) {
					String objectID = (String)this.pendingRequests.get(key.intValue());
					String infoMessage = "bookmarkCreateFailed " + objectID;
					this.bookmarkButton.setText(R.string.str_bt_bookmark_video);
					String title = (String)this.bookmarkNames.get(objectID);
					String message2 = String.format(this.context.getString(R.string.str_toast_bookmark_create_failed), title);
					ToastHelper.makeText(this.context, message2, Toast.LENGTH_LONG).show();
				} else if(msg.arg1 == 35) {
					String objectID = (String)this.pendingRequests.get(key.intValue());
					String infoMessage = "bookmarkDeleteFailed " + objectID;
					this.bookmarkButton.setText(R.string.str_bt_bookmarked_video);
					String title = (String)this.bookmarkNames.get(objectID);
					String message2 = String.format(this.context.getString(R.string.str_toast_bookmark_delete_failed), title);
					ToastHelper.makeText(this.context, message2, Toast.LENGTH_LONG).show();
				}

				// Removing the matched key and breaking right away ends the use of the key-set
				// iterator, so the map is not changed while it is still being iterated.
				this.pendingRequests.remove(key.intValue());
				break;
			}
		}
	}
	
	/**
	 * Only a cached non-null bookmark id counts, so a video whose info has not arrived yet reports
	 * false.
	 */
	public final Boolean isBookmarked(String objectID) {
		String infoMessage = "isBookmarked " + objectID;
		return this.bookmarkIds.get(objectID) != null;
	}

	/**
	 * Deletion needs the bookmark id cached by an earlier info or create reply; if none is cached,
	 * nothing is sent. Without a stored user id, error 43 is shown instead.
	 */
	public final void deleteBookmark(String objectID, String title) {
		String infoMessage = "deleteBookmark " + objectID + " " +  title;
        if(CredentialStore.hasUserId(context)) {
    		String bookmarkId = (String)this.bookmarkIds.get(objectID);
    		if(bookmarkId != null) {
    			this.bookmarkNames.put(objectID, title);
    			Bundle query = QueryBuilder.buildBookmarkDelete(bookmarkId);
    			int pendingRequest = SearchManager2.getInstance().doQuery(query, 11);
    			this.pendingRequests.put(pendingRequest, objectID);
    		}
        } else {
            Navigator.showError(this.context, 43, (String)null);
        }
	}

	/**
	 * The caption is remembered before the query so the reply's toast can name the video; error 43
	 * is shown when no user id is stored.
	 */
	public final void createBookmark(String objectID, String parentID, String caption) {
		String infoMessage = "createBookmark " + objectID + " " +  caption;
		if(CredentialStore.hasUserId(context)) {
			this.bookmarkNames.put(objectID, caption);
			Bundle createQuery = QueryBuilder.buildBookmarkCreate(objectID, parentID, caption);
			int pendingRequest = SearchManager2.getInstance().doQuery(createQuery, 11);
			this.pendingRequests.put(pendingRequest, objectID);
		} else {
			Navigator.showError(this.context, 43, (String)null);
		}
	}
	
	/**
	 * Skips null ids and ids whose state is already cached, even when it is cached as null, so
	 * each video is looked up at most once until register runs again.
	 */
	public final void requestBookmarkInfo(String objectID) {
		String infoMessage = "getIsBookmarkedInfo " + objectID;
		if(objectID != null && !this.bookmarkIds.containsKey(objectID)) {
			Bundle query = QueryBuilder.buildBookmarkFind(objectID);
			int pendingRequest = SearchManager2.getInstance().doQuery(query, 11);
			this.pendingRequests.put(pendingRequest, objectID);
		}
	}
	
	public final void hide() {
		this.bookmarkButton.setVisibility(View.INVISIBLE);
	}
}
