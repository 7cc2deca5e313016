/*
 * Share provider that turns each request into a bundle for the /rest/twitter/ service and hands it
 * to a single-thread executor as a TwitterRequestTask. loadItems posts an updateStatus call,
 * getFirstIndex a deleteUser call and getTotalCount a userInfo call. Each one adds the output=json
 * pair and the server URL, advances requestCount and returns the new id. Replies come back through
 * handler, which relays them to observers, so callers match replies to requests by the returned
 * id. setContext must be called before any request method, because the server URL is read through
 * that context.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.managers.ShareOption;
import com.pv.twonkyvideo.ui.VideoListSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TwitterShareProvider extends VideoListSource {
    final static String tag = TwitterShareProvider.class.getSimpleName();

    private static final String OUTPUT_TYPE = "output";
    private static final String JSON_TYPE = "json";

    /**
     * One key/value pair, appended to loadItems parameters and used alone as the parameters of the
     * other two calls.
     */
    private static final String[] outputParams = {OUTPUT_TYPE, JSON_TYPE};

    private final ShareOption shareOption;
    /**
     * Starts at 0 and is incremented on the calling thread before each submission, so the first id
     * is 1.
     */
    private int requestCount;
    private final ExecutorService executor;
    private Context context;

    final Handler handler = new TwitterHandler(this);

    public TwitterShareProvider(Context context) {
        requestCount = 0;
        shareOption = new ShareOption(0, context.getString(R.string.str_share_option_twitter),
                R.drawable.btn_share_icon_twitter);
        // A single worker thread runs the tasks one at a time, in submission order.
        executor = Executors.newFixedThreadPool(/* nThreads */1);
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final void clear() {
        // After shutdown, queued tasks still run but new submissions are rejected with
        // RejectedExecutionException, so no request method may follow clear.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public final ShareOption getFilter() {
        return shareOption;
    }

    @Override
    public final int loadItems(Bundle query) {
        // Every request method advances the id, so each reply carries the id of its own request.
        ++requestCount;

        // The caller must supply this array. It is extended, so {status, hi} becomes {status, hi,
        // output, json}, and the result is written back into the caller's bundle.
        String[] mainParams = query.getStringArray("com.pv.twonkyvideo.parameters");
        int mainSize = mainParams.length;
        int encodingSize = outputParams.length;

        String[] compositeParams = new String[mainSize + encodingSize];

        System.arraycopy(mainParams, 0, compositeParams, 0, mainSize);
        System.arraycopy(outputParams, 0, compositeParams, mainSize, encodingSize);

        query.putStringArray("com.pv.twonkyvideo.parameters", compositeParams);
        query.putString("com.pv.twonkyvideo.service", "/rest/twitter/");
        query.putString("com.pv.twonkyvideo.method", "updateStatus");
        putServer(query);
        TwitterRequestTask task = new TwitterRequestTask(this, requestCount, query);
        executor.execute(task);

        return requestCount;
    }

    @Override
    public final int getFirstIndex() {
        Bundle query = new Bundle();
        query.putStringArray("com.pv.twonkyvideo.parameters", outputParams);
        query.putString("com.pv.twonkyvideo.service", "/rest/twitter/");
        query.putString("com.pv.twonkyvideo.method", "deleteUser");

        putServer(query);

        // Uses the same counter as loadItems, so the ids from all three methods form one
        // increasing sequence.
        TwitterRequestTask task = new TwitterRequestTask(this, ++requestCount, query);
        executor.execute(task);

        return requestCount;
    }

    @Override
    public final int getTotalCount() {
        Bundle query = new Bundle();
        query.putStringArray("com.pv.twonkyvideo.parameters", outputParams);
        query.putString("com.pv.twonkyvideo.service", "/rest/twitter/");
        query.putString("com.pv.twonkyvideo.method", "userInfo");

        putServer(query);

        TwitterRequestTask task = new TwitterRequestTask(this, ++requestCount, query);
        executor.execute(task);

        return requestCount;
    }

    private void putServer(Bundle query) {
        // Reads the URL each time from the application object behind the context given to
        // setContext.
        TwonkyVideoApplication mfApp = (TwonkyVideoApplication) context.getApplicationContext();
        String serverUrl = mfApp.getHttpServerUrl();
        query.putString("com.pv.twonkyvideo.server", serverUrl);
    }
}
