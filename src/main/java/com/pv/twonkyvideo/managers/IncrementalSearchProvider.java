/*
 * Serves search suggestions as a read-only content provider. query takes the last path segment of
 * the request Uri as the typed text and builds a popular-phrase search bundle for it. It then asks
 * the server through ConnectionManager for a JSON string and turns that string into a Cursor with
 * SuggestParser. Every failure along the way, and an empty result, returns a null cursor instead
 * of throwing. insert, update and delete throw, and getType rejects every Uri.
 */
package com.pv.twonkyvideo.managers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pv.twonkyvideo.api.BaseResponseParser;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.InvalidResponseException;
import com.pv.twonkyvideo.api.MFServerException;
import com.pv.twonkyvideo.api.ServerErrorException;
import com.pv.twonkyvideo.api.SuggestParser;
import com.pv.twonkyvideo.app.QueryBuilder;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class IncrementalSearchProvider extends ContentProvider {
    private SharedPreferences mPrefs;

    /**
     * Authority Uri that clients use to reach this provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pv.managers.IncrementalSearchProvider");

    @Override
    public final boolean onCreate() {
        // Preferences are loaded lazily in query, not here.
        mPrefs = null;
        return true;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        String lastPathSegment = "query: input uri =  " + uri.toString();
        lastPathSegment = uri.getLastPathSegment();
        // The placeholder check and the phrase sent both use the lowercased text, so "Abc" is
        // searched as "abc".
        lastPathSegment = lastPathSegment.toLowerCase();
        Cursor cursor = null;
        // Skips the placeholder segment and any text of two characters or fewer: "ab" returns null
        // with no request, while "abc" is searched.
        if (!lastPathSegment.contentEquals("search_suggest_query") && lastPathSegment.length() > 2) {
            final Context context = getContext();
            if (mPrefs == null) {
                mPrefs = context.getSharedPreferences("com.pv.twonkyvideo_priv_preferences", 0);
            }
            final Bundle bundle = QueryBuilder.buildPopularPhraseSearch(lastPathSegment);
            // JSON is requested because the reply goes to SuggestParser, whose parse can throw
            // JSONException.
            bundle.putString("com.pv.twonkyvideo.outputType", "json");
            // The server address is read from the application object on every query, so a changed
            // address applies to the next request.
            bundle.putString("com.pv.twonkyvideo.server", ((TwonkyVideoApplication) context.getApplicationContext()).getHttpServerUrl());
            cursor = makeRequest(bundle);
            if (cursor != null) {
                try {
                    // An empty cursor, or one that fails to report its count, becomes null.
                    if (cursor.getCount() <= 0) {
                        return null;
                    }
                } catch (final Exception e) {
                    return null;
                }
            }
        }
        return cursor;
    }

    @Override
    public final String getType(final Uri uri) {
        // Throws for every Uri, so no MIME type is ever reported.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues contentvalues) {
        // Suggestions are read-only, so writes are not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int delete(final Uri uri, final String s, final String as[]) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(final Uri uri, final ContentValues contentvalues, final String s,
            final String as[]) {
        throw new UnsupportedOperationException();
    }

    /**
     * Works in two stages: fetchString returns the raw reply for the bundle, then SuggestParser
     * parses it and supplies the cursor. A null reply gives null. So does each checked failure in
     * either stage, which is logged first.
     */
    private static Cursor makeRequest(final Bundle params) {
        Cursor cursor = null;
        final String builtUri;
        try {
            builtUri = ConnectionManager.getCursor().fetchString(params);
            if (builtUri == null) {
                return null;
            }
        } catch (final ClientProtocolException e) {
            Log.e("IncSearchProvider", "MakeRequest() ClientProtocolException");
            cursor = null;
            return cursor;
        } catch (final UnknownHostException e) {
            Log.e("IncSearchProvider", "MakeRequest() UnknownHostException");
            cursor = null;
            return cursor;
        } catch (final IllegalArgumentException e) {
            Log.e("IncSearchProvider", "MakeRequest() IllegalArgumentException");
            cursor = null;
            return cursor;
        } catch (final IOException e) {
            Log.e("IncSearchProvider", "MakeRequest() IOException");
            cursor = null;
            return cursor;
        } catch (final ServerErrorException e) {
            Log.e("IncSearchProvider", "MakeRequest() ReSTException");
            cursor = null;
            return cursor;
        } catch (final InvalidResponseException e) {
            Log.e("IncSearchProvider", "MakeRequest() PreferencesException");
            cursor = null;
            return cursor;
        } catch (final HttpException e) {
            Log.e("IncSearchProvider", "MakeRequest() HttpException");
            cursor = null;
            return cursor;
        }
        final BaseResponseParser parser = new SuggestParser();
        try {
            // getCursor below is read only after parse returns without an exception.
            parser.parse(builtUri);
        } catch (final JSONException e) {
            Log.e("IncSearchProvider", "MakeRequest() JSONException");
            cursor = null;
            return cursor;
        } catch (final MFServerException e) {
            Log.e("IncSearchProvider", "MakeRequest() MFServerException");
            cursor = null;
            return cursor;
        }
        cursor = parser.getCursor();
        return cursor;
    }
}
