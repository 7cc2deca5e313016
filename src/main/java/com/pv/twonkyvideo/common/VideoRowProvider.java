/*
 * Copies rows from a MediaStore video cursor into this provider's MatrixCursor, using the same
 * column layout as search results. Each source row gives one output row; the duration and
 * date-taken values are turned into text, and columns the store lacks are filled with empty
 * strings or fixed values.
 */
package com.pv.twonkyvideo.common;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.pv.twonkyvideo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class VideoRowProvider extends RowProvider {

    /**
     * Columns to request from MediaStore; fillCursor looks up most of them with
     * getColumnIndexOrThrow, which throws if a column is absent from the source cursor.
     */
    public static final String[] projection = new String[] {
        MediaStore.Video.Media._ID, 
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.MINI_THUMB_MAGIC,
        MediaStore.Video.Media.TITLE,
        MediaStore.Video.Media.DESCRIPTION,
        MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media.DATA
    };

    /**
     * The order must match the order of the add calls in fillCursor, because MatrixCursor rows are
     * filled by position: 15 names for 15 values.
     */
    private static final String[] videoColumns = {
        "_id",
        "explicit",
        "serviceName",
        "videoName",
        "score",
        "type",
        "itemTypeId", 
        "image",
        "sourceRating",
        "sourceViewCount", 
        "duration", 
        "totalHits",
        "streamUrl",
        "description",
        "mediaDate"
    };

    /**
     * Starts with an empty cursor of these columns, so getCursor never falls back to building a
     * new one.
     */
    public VideoRowProvider() {
        setColumns(videoColumns);
        setCursor(new MatrixCursor(videoColumns));
    }

    @Override
    public final void fillCursor(Cursor sqlCursor, Context ctx) {
        final TimeFormatter formatter = new TimeFormatter();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                ctx.getString(R.string.cfg_mf_fmt_date));

        // For an empty source cursor, isAfterLast is already true after moveToFirst, so no rows
        // are added.
        sqlCursor.moveToFirst();

        // Normalize results to server format
        while (!sqlCursor.isAfterLast()) {

            final String videoId = sqlCursor.getString(sqlCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media._ID));

            // The duration is read as a long and cast to int before TimeFormatter formats it.
            final String durationRawStr = formatter.formatDuration(
            		(int) sqlCursor.getLong(sqlCursor.getColumnIndexOrThrow( 
                    MediaStore.Video.Media.DURATION)));

            final String mimeType = sqlCursor.getString(sqlCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.MIME_TYPE));

            final String title = sqlCursor.getString(sqlCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.TITLE));

            final String videoPath = sqlCursor.getString(sqlCursor.getColumnIndex(
                    MediaStore.Video.Media.DATA));
            
            final String description = sqlCursor.getString(sqlCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DESCRIPTION));

            // DATE_TAKEN holds milliseconds since the epoch; it is formatted with the pattern from
            // the cfg_mf_fmt_date string resource.
            final String addedDate = dateFormat.format(new Date(sqlCursor.getLong(
            		sqlCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN))));

            // The video ID fills both _id and image, itemTypeId is always "1", and the file path
            // becomes streamUrl.
            this.getCursor().newRow()
            .add(videoId)           // videoId
            .add("")           // explicit
            .add("")      // serviceName
            .add(title)           // videoName
            .add("")           // score
            .add(mimeType)           // type
            .add("1")           // itemTypeId
            .add(videoId)           // image
            .add("")           // sourceRating
            .add("")           // sourceViewCount
            .add(durationRawStr)           // duration
            .add("")           // totalHits
            .add(videoPath)           // streamUrl
            .add(description)           // description
            .add(addedDate);           // mediaDate

            // Advancing here lets the while condition stop after the last row.
            sqlCursor.moveToNext();
        }
    }
}
