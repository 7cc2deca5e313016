/*
 * Worker that performs one server request for a ResultLoader and reports the outcome to that
 * loader's handler. It fetches the reply text through ConnectionManager and turns each kind of
 * failure into a result code. On a successful fetch it chooses a response parser from the query
 * type in params, parses the reply, and appends any rows to the cursor cached under the request id
 * in ResultLoader.results. Parser extras are copied into the reply bundle and saved in
 * ResultLoader.bundles. A run that completes ends by sending message 3, with the result code in
 * arg1, the request id in arg2 and the bundle as obj.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.api.BaseResponseParser;
import com.pv.twonkyvideo.api.BookmarkParser;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.ContentSearchParser;
import com.pv.twonkyvideo.api.ErrorCodeMapper;
import com.pv.twonkyvideo.api.MFServerException;
import com.pv.twonkyvideo.api.PlaylistParser;
import com.pv.twonkyvideo.api.PreferencesResponseParser;
import com.pv.twonkyvideo.api.ResourceListParser;
import com.pv.twonkyvideo.api.SearchResultParser;
import com.pv.twonkyvideo.api.ServerErrorException;
import com.pv.twonkyvideo.api.SmartListParser;
import com.pv.twonkyvideo.api.SmartListsParser;
import com.pv.twonkyvideo.api.SuggestParser;
import com.pv.twonkyvideo.api.UpdateResponseParser;
import com.pv.twonkyvideo.api.UserInfoResponseParser;
import com.pv.twonkyvideo.api.VideoDetailParser;
import com.pv.twonkyvideo.api.VideoListParser;
import com.pv.twonkyvideo.api.VideoListParser2;
import com.pv.twonkyvideo.api.VideoSearchParser;
import com.pv.twonkyvideo.app.NetworkBroadcastReceiver;
import com.pv.twonkyvideo.common.Stopwatch;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

final class QueryTask implements Runnable {

    /**
     * Loader whose context serves the wifi check and string lookup, and whose handler receives
     * both the low-signal message and the final result message.
     */
    final ResultLoader service;

    /**
     * Boxed once at construction so it can serve directly as the key into ResultLoader.results and
     * ResultLoader.bundles.
     */
    private final Integer requestId;
    /**
     * Passed whole to fetchString; its queryType and method strings also decide which parser reads
     * the reply.
     */
    private final Bundle params;

    public QueryTask(ResultLoader service, int requestId, Bundle params) {

        this.service = service;
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public final void run() {
        // Stays 0 unless a catch block or the parse step sets it; any non-zero value also adds
        // errorDetail to the reply.
        int resultCode = 0;
        Bundle bundle = new Bundle();
        String responseString = null;
        String errorDetail = null;

        params.toString();
        try {
            // responseString is assigned only when fetchString returns, so after any exception it
            // stays null and the parsing block is skipped.
            responseString = ConnectionManager.getCursor().fetchString(params);
        } catch (IOException e) {
            Log.e(ResultLoader.logTag, "IOException", e);
            errorDetail = e.getMessage();
            // An IOException yields 6 when NetworkBroadcastReceiver reports wifi connected and 4
            // otherwise, so the two cases arrive as different codes.
            resultCode = (NetworkBroadcastReceiver.isWifiConnected()) ? 6 : 4;
        } catch (ServerErrorException e) {
            Log.e(ResultLoader.logTag, "ReSTException", e);
            errorDetail = e.getDetail();
            resultCode = 4;
        } catch (AuthenticationException e) {
            Log.e(ResultLoader.logTag, "AuthenticationException", e);
            errorDetail = e.getMessage();
            resultCode = 43;
        } catch (HttpException e) {
            Log.e(ResultLoader.logTag, "HttpException", e);
            resultCode = 4;
        } catch (IllegalArgumentException e) {
            Log.e(ResultLoader.logTag, "IllegalArgumentException", e);
            // Neither this branch nor the HttpException branch sets errorDetail, so those replies
            // carry a null detail string.
            resultCode = 37;
        } catch (Exception e) {
            Log.e(ResultLoader.logTag, "Exception", e);
            errorDetail = e.getMessage();
            resultCode = 2;
        }

        // TEXT PARSING
        if (responseString != null) {

            // test signal strength
            WifiManager wifiManager =
                    (WifiManager) service.context.getSystemService(Context.WIFI_SERVICE);
            // The signal check runs only after a successful fetch and never stops processing; it
            // only posts an extra message.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int level = wifiInfo.getRssi();

            // Both conditions must hold: wifi enabled and an RSSI below -200 dBm.
            if (wifiManager.isWifiEnabled() == true && level < (-200)) {
                bundle.putString("com.pv.twonkyvideo.errorDetail",
                        service.context.getString(R.string.str_toast_low_wifi_signal));
                // Message 16 puts the request id in arg1 and 0 in arg2, the reverse of the final
                // message. The bundle is copied for this message, but the low-signal text also
                // stays in bundle and reaches the final reply unless a non-zero result code
                // overwrites errorDetail.
                service.handler.sendMessage(Message.obtain(service.handler, 16,
                        requestId, 0, new Bundle(bundle)));
            }
            // test signal strength

            BaseResponseParser responseParser = null;
            // Parser choice is a first-match chain of case-insensitive tests on queryType, with
            // one test on method. Because createSmartlistSearchQuery is tested first, a termSearch
            // method under that type still gets ContentSearchParser. Unmatched types fall back to
            // BaseResponseParser.
            if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.createSmartlistSearchQuery")) {
                responseParser = new ContentSearchParser();
            } else if(params.getString("com.pv.twonkyvideo.method").equalsIgnoreCase("termSearch")){
                responseParser = new VideoSearchParser();
            }
            else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.detailQuery")) {
                responseParser = new VideoDetailParser();
            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.relatedVideosQuery")) {
                responseParser = new VideoListParser();
            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.contentSearchQuery")) {
                responseParser = new ResourceListParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.smartlistQuery")) {
                responseParser = new SmartListsParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.smartlistItemsQuery")) {
                responseParser = new VideoListParser2();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.addUserQuery")) {
                responseParser = new UserInfoResponseParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.userInfoQuery")) {
                responseParser = new UserInfoResponseParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.smartlistDetailsQuery")) {
                // This type string is compared exactly as written, without the longer prefix the
                // other types use.
                responseParser = new SmartListParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.incrementalSearchQuery")) {
                responseParser = new SuggestParser();

            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.featuredQuery")) {
                responseParser = new SearchResultParser();
            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.preferenceQuery")) {
                responseParser = new PreferencesResponseParser();
            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.popularVideosQuery")) {
                responseParser = new PlaylistParser();
            }
            else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.bookmarkCreateQuery") ||
                    params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                            "com.pv.twonkyvideo.bookmarkDeleteQuery") ||
                    params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                            "com.pv.twonkyvideo.bookmarkFindQuery")) {
                // The create, delete and find bookmark types share one parser.
                responseParser = new BookmarkParser();
            } else if (params.getString("com.pv.twonkyvideo.queryType").equalsIgnoreCase(
                    "com.pv.twonkyvideo.compatibilityQuery")) {
                responseParser = new UpdateResponseParser();
            } else {
                responseParser = new BaseResponseParser();
            }

            Stopwatch clock = new Stopwatch();

            try {
                // The stopwatch times only the parse call.
                clock.start();
                responseParser.parse(responseString);
                clock.stop();
                String timing = "Operation took " + clock.elapsedMillis() + "ms";

                Cursor cursor = responseParser.getCursor();

                // Rows are cached only when the parser yields a non-empty cursor; a null or empty
                // cursor leaves any earlier cache for this id untouched.
                if (cursor != null && cursor.getCount() > 0) {
                    resultCode = 0;
                    // Locking results makes the read, wrap and replace of one id's entry a single
                    // step against other code that locks the same map.
                    synchronized (ResultLoader.results) {
                        CachedCursor previouslyCached = null;
                        // When an entry exists, the new CachedCursor holds the previous cursor and
                        // then the new one, so pages append in arrival order. For example, a first
                        // reply of 10 rows stores CachedCursor{c1}, and a second reply for the
                        // same id stores CachedCursor{CachedCursor{c1}, c2}.
                        if(ResultLoader.results.containsKey(requestId)){
                            Cursor[] children = { (Cursor) ResultLoader.results.get(requestId), cursor };
                            previouslyCached = new CachedCursor(children);
                        }
                        else {
                            Cursor[] children = { cursor };
                            previouslyCached = new CachedCursor(children);
                        }
                        ResultLoader.results.put(requestId, previouslyCached);
                    }
                }

                // No rows: a reply that brought extras is complete, any other gives 5 where the
                // parser allows it
                else if (!responseParser.hasExtras() && responseParser.canLoadMore()) {
                    resultCode = 5;
                }


            } catch (JSONException e) {
                // Malformed JSON reports 4, with the parser's message as the detail.
                Log.e(ResultLoader.logTag, "JSONException", e);
                resultCode = 4;
                errorDetail = e.getMessage();
            } catch (MFServerException e) {
                Log.e(ResultLoader.logTag, "MFServerException", e);
                // Server-reported errors are translated by ErrorCodeMapper and leave errorDetail
                // null.
                resultCode = ErrorCodeMapper.errorCodeFor(e);
            } finally {
                // Runs after success or after either caught failure: any extras are merged into
                // the reply bundle and also stored under the request id.
                Bundle extras = responseParser.getExtras();
                if (extras != null) {
                    bundle.putAll(extras);

                    // save bundles
                    ResultLoader.bundles.put(requestId, extras);
                }
            }
        } else {
            // Reached when the fetch failed or fetchString returned null; in the second case
            // resultCode is still 0, so the reply reports 0 with nothing cached.
            Log.e(ResultLoader.logTag, "No stream to parse");
        }

        if (resultCode != 0) {
            // errorDetail can be null here, as for HttpException or a mapped server error. The key
            // is still written, which overwrites any low-signal text.
            bundle.putString("com.pv.twonkyvideo.errorDetail", errorDetail);
        }

        service.handler.sendMessage(Message.obtain(service.handler, 3,
                resultCode, requestId,
                bundle));

    }
}
