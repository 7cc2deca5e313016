/*
 * Runs on the Looper of the PlaylistLoader that owns it and handles both the loader's query
 * requests and the result codes that its update() posts back. Request codes 20001, 20004 and 20007
 * start a SearchManager2 query and store the returned id in the loader; an id of 0 means the query
 * could not start, and listeners get a failure text at once. Result codes clear the matching
 * loading flag and forward the outcome to every PlaybackCallbacks in controller.listeners.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.managers.SearchManager2;

/**
 * A class to handle messages from the smartlist.
 */
final class SmartlistMessageHandler extends Handler {

    final PlaylistLoader controller;

    /**
     * Constructor.
     *
     * @param controller Playlist loader.
     */
    SmartlistMessageHandler(PlaylistLoader controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 20004: { // related items request
                // obj is the video id posted by queryRelatedItems.
                String strId = msg.obj.toString();
                Log.v(PlaylistLoader.TAG, "launchRelatedItemsQuery, id=" + strId);
                // Kept so the success callback can report which video the related items belong to.
                controller.relatedVideoId = strId;
                controller.queryType = 6;
                // The returned id is what PlaylistLoader.update() matches the finished query
                // against.
                controller.relatedItemsQueryId = SearchManager2.getInstance().doQuery(
                        QueryBuilder.buildRelatedVideos(strId, 0,
                        25), 6);
                // An id of 0 means the query never started, so no result message will follow and
                // the flag must be cleared here.
                if (controller.relatedItemsQueryId == 0) {
                    controller.relatedItemsLoading = false;
                    for (PlaybackCallbacks view : controller.listeners) {
                        view.onStatus("Executing query failed.");
                    }
                }
                break;
            }
            case 20005: { // related items loaded
                controller.relatedItemsLoading = false;
                for (PlaybackCallbacks view : controller.listeners) {
                    // arg1 holds the query id that update() put into the success message.
                    view.onWarning(msg.arg1, controller.relatedVideoId);
                }
                break;
            }
            case 20006: { // related items failed
                String error = null;
                // obj is null when the failed query had no error detail, and listeners then
                // receive null.
                if (msg.obj != null) {
                    error = msg.obj.toString();
                }

                controller.relatedItemsLoading = false;
                for (PlaybackCallbacks view : controller.listeners) {
                    view.onStatus(error);
                }
                break;
            }
            case 20001: { // smartlist items request
                Bundle data = (Bundle) msg.obj;
                // The Bundle keys match the ones written by queryItemsOfSmartlist.
                String strId = data.getString("SmartlistIdKey");
                String videoId = data.getString("SmartlistVideoIDKey");
                Log.v(PlaylistLoader.TAG, "launchRelatedItemsQuery, id=" + strId);
                controller.queryType = 10;
                controller.videoId = videoId;
                controller.smartlistItemsQueryId = SearchManager2.getInstance().doQuery(
                        QueryBuilder.buildSmartlistItemsFirstPage(strId),
                        10);
                // As with related items, an id of 0 ends loading at once with a failure text.
                if (controller.smartlistItemsQueryId == 0) {
                    controller.smartlistItemsLoading = false;
                    for (PlaybackCallbacks view : controller.listeners) {
                        view.onMessage("Executing query failed.");
                    }
                }
                break;
            }
            case 20002: { // smartlist items loaded
                controller.smartlistItemsLoading = false;
                for (PlaybackCallbacks view : controller.listeners) {
                    // arg1 holds the finished items query id.
                    view.onError(msg.arg1, controller.videoId);
                }
                break;
            }
            case 20003: { // smartlist items failed
                String error = null;
                if (msg.obj != null) {
                    error = msg.obj.toString();
                }

                controller.smartlistItemsLoading = false;
                for (PlaybackCallbacks view : controller.listeners) {
                    view.onMessage(error);
                }
                break;
            }
            case 20008: { // smartlist created
                for (PlaybackCallbacks view : controller.listeners) {
                    // arg1 holds the create query's id; smartlist creation keeps no loading flag.
                    view.onProgress(msg.arg1);
                }
                break;
            }
            case 20009: { // smartlist creation failed
                String error = null;
                if (msg.obj != null) {
                    error = msg.obj.toString();
                }

                for (PlaybackCallbacks view : controller.listeners) {
                    view.onUpdate(error);
                }
                break;
            }
            case 20007: { // create smartlist request
                Bundle data = (Bundle) msg.obj;
                String name = data.getString("SmartlistTitleKey");
                String strId = data.getString("SmartlistVideoIDKey");
                Log.v(PlaylistLoader.TAG, "doCreateSmartlistQuery" + ", name=" + name + ", videoId=" + strId);

                // Runs as query type 3; its outcome comes back through update() as message 20008
                // or 20009.
                controller.smartlistQueryId = SearchManager2.getInstance().doQuery(
                        QueryBuilder.buildSmartlistFromVideo(strId, name, ""),
                        3);
                if (controller.smartlistQueryId == 0) {
                    for (PlaybackCallbacks view : controller.listeners) {
                        view.onUpdate("Executing query failed.");
                    }
                }
                break;
            }
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
