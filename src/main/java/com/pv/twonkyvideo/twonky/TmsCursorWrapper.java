/*
 * Presents an NmcService FilterTable as an ImageCursor with its own column list. Positioning,
 * counts, observers, listeners, bitmaps and extras go straight to the table. Typed reads by index
 * go through mapColumnIndex: the wrapper's column name at that index is translated by
 * mapColumnName into a metadata column name, and that name's index is then looked up in the table.
 * Column lookups by name, the column count and column names instead answer from the wrapper's own
 * array and never consult the table.
 */
package com.pv.twonkyvideo.twonky;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.b.b.ScrollListener;
import com.pv.d.table.FilterTable;

public class TmsCursorWrapper
    implements ImageCursor
{

    private static final String logTag = TmsCursorWrapper.class.getSimpleName();
    private final FilterTable cursor;
    /**
     * Caller-supplied column names, stored without copying; their positions are the indexes that
     * getColumnIndex returns and the typed getters accept.
     */
    private final String columnNames[];

    public TmsCursorWrapper(FilterTable filtertable, String as[])
    {
        cursor = filtertable;
        columnNames = as;
    }

    @Override
    public final MetadataRecord getItem()
    {
        return cursor.getItem();
    }

    /**
     * The listener is built over the underlying table, not over this wrapper.
     */
    public final ScrollListener createScrollListener()
    {
        FilterTable filtertable = cursor;
        return new ScrollListener(filtertable);
    }

    @Override
    public final Bitmap getBitmap(int i, int j, int k)
    {
        return cursor.getBitmap(i, j, k);
    }

    @Override
    public final Drawable getDrawable(int i, int j, int k)
    {
        return cursor.getDrawable(i, j, k);
    }

    @Override
    public void close()
    {
        // Only logs; the underlying table is not closed here, so isClosed keeps reporting the
        // table's own state.
        Log.v(logTag, "close()");
    }

    @Override
    public int getColumnIndex(String s)
    {
        // Searches the wrapper's names, so the result is a wrapper position for the typed getters,
        // or -1 when the name is absent.
        return indexOfColumn(s);
    }

    @Override
    public int getColumnIndexOrThrow(String s)
    {
        // Same search, but an absent name throws IllegalArgumentException instead of returning -1.
        int i = indexOfColumn(s);
        if(i == -1)
            throw new IllegalArgumentException();
        else
            return i;
    }

    @Override
    public String[] getColumnNames()
    {
        return columnNames;
    }

    @Override
    public int getCount()
    {
        return cursor.getCount();
    }

    @Override
    public double getDouble(int i)
    {
        // The mapped index is passed on even when it is -1, which happens for an unmapped name or
        // a name the table lacks; the numeric getters below do the same.
        return cursor.getDouble(mapColumnIndex(i));
    }

    @Override
    public float getFloat(int i)
    {
        return cursor.getFloat(mapColumnIndex(i));
    }

    @Override
    public int getInt(int i)
    {
        return cursor.getInt(mapColumnIndex(i));
    }

    @Override
    public long getLong(int i)
    {
        return cursor.getLong(mapColumnIndex(i));
    }

    @Override
    public short getShort(int i)
    {
        return cursor.getShort(mapColumnIndex(i));
    }

    @Override
    public String getString(int i)
    {
        // Unlike the numeric getters, a negative mapped index returns null without touching the
        // table.
        i = mapColumnIndex(i);
        if(i >= 0)
            return cursor.getString(i);
        else
            return null;
    }

    @Override
    public int getType(int i)
    {
        // Unmapped columns read as null.
        i = mapColumnIndex(i);
        return i >= 0 ? cursor.getType(i) : FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int i)
    {
        // The mapped index reaches the table unchecked, -1 included.
        i = mapColumnIndex(i);
        return cursor.isNull(i);
    }

    @Override
    public final String getStringByName(String s)
    {
        // Callers pass wrapper names such as videoName; the table is queried with the mapped name,
        // which is null for unmapped names.
        s = mapColumnName(s);
        return cursor.getStringByName(s);
    }

    @Override
    public final void clearListeners()
    {
        cursor.clearListeners();
    }

    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer chararraybuffer)
    {
        // Uses i as a table index directly, without mapColumnIndex, so it is not the wrapper
        // position the typed getters accept.
        cursor.copyStringToBuffer(i, chararraybuffer);
    }

    @Override
    public void deactivate()
    {
        cursor.deactivate();
    }

    @Override
    public byte[] getBlob(int i)
    {
        // Also unmapped: i is a table index, not a wrapper position.
        return cursor.getBlob(i);
    }

    @Override
    public int getColumnCount()
    {
        // Counts the wrapper's columns, which can differ from the table's column count.
        return columnNames.length;
    }

    @Override
    public String getColumnName(int i)
    {
        // An index outside the wrapper array throws ArrayIndexOutOfBoundsException.
        return columnNames[i];
    }

    @Override
    public Bundle getExtras()
    {
        return cursor.getExtras();
    }

    @Override
    public void setExtras(Bundle extras)
    {
        cursor.setExtras(extras);
    }

    @Override
    public Uri getNotificationUri()
    {
        return cursor.getNotificationUri();
    }

    @Override
    public int getPosition()
    {
        return cursor.getPosition();
    }

    @Override
    public boolean getWantsAllOnMoveCalls()
    {
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast()
    {
        return cursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst()
    {
        return cursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed()
    {
        return cursor.isClosed();
    }

    @Override
    public boolean isFirst()
    {
        return cursor.isFirst();
    }

    @Override
    public boolean isLast()
    {
        return cursor.isLast();
    }

    @Override
    public boolean move(int i)
    {
        return cursor.move(i);
    }

    @Override
    public boolean moveToFirst()
    {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast()
    {
        return cursor.moveToLast();
    }

    @Override
    public boolean moveToNext()
    {
        return cursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(int i)
    {
        return cursor.moveToPosition(i);
    }

    @Override
    public boolean moveToPrevious()
    {
        return cursor.moveToPrevious();
    }

    @Override
    public void registerContentObserver(ContentObserver contentobserver)
    {
        cursor.registerContentObserver(contentobserver);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver datasetobserver)
    {
        cursor.registerDataSetObserver(datasetobserver);
    }

    @Override
    public boolean requery()
    {
        return cursor.requery();
    }

    @Override
    public Bundle respond(Bundle bundle)
    {
        return cursor.respond(bundle);
    }

    @Override
    public void setNotificationUri(ContentResolver contentresolver, Uri uri)
    {
        cursor.setNotificationUri(contentresolver, uri);
    }

    @Override
    public final void addListener(CursorListener cursorlistener)
    {
        cursor.addListener(cursorlistener);
    }

    @Override
    public final void removeListener(CursorListener cursorlistener)
    {
        cursor.removeListener(cursorlistener);
    }

    @Override
    public void unregisterContentObserver(ContentObserver contentobserver)
    {
        cursor.unregisterContentObserver(contentobserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
        cursor.unregisterDataSetObserver(datasetobserver);
    }

    private int indexOfColumn(String s)
    {
        // Exact, case-sensitive match; if names repeat the first wins, and a null s throws
        // NullPointerException.
        for(int i = 0; i < columnNames.length; i++)
            if(s.equals(columnNames[i]))
                return i;

        return -1;
    }

    // Maps a wrapper column name to the underlying metadata column; unmapped names give null
    private static String mapColumnName(String s)
    {
        String s1 = null;
        // Only _id, serviceName, videoName, type, image, duration and isContainer map to metadata
        // columns. explicit, score, itemTypeId, sourceRating, sourceViewCount and any unlisted
        // name stay null. For example, videoName yields Title and _id yields nmc:bookmark.
        if(s.contentEquals("_id"))
            s1 = "nmc:bookmark";
        else
        if(!s.contentEquals("explicit"))
        {
            if(s.contentEquals("serviceName"))
                s1 = "ExtraInfo";
            else
            if(s.contentEquals("videoName"))
                s1 = "Title";
            else
            if(!s.contentEquals("score"))
            {
                if(s.contentEquals("type"))
                    s1 = "ObjectType";
                else
                if(!s.contentEquals("itemTypeId"))
                {
                    if(s.contentEquals("image"))
                        s1 = "nmc:icon";
                    else
                    if(!s.contentEquals("sourceRating") && !s.contentEquals("sourceViewCount"))
                    {
                        if(s.contentEquals("duration"))
                            s1 = "Resource@Duration";
                        else
                        if(s.contentEquals("isContainer"))
                            s1 = "nmc:isDirectory";
                    }
                }
            }
        }
        return s1;
    }

    private int mapColumnIndex(int i)
    {
        int j = -1;
        // An index at or past the array length, or a null entry, gives -1. Example: with columns
        // {"_id","videoName"}, index 1 maps to Title and returns the table's index for Title,
        // which is itself -1 if the table lacks that column.
        if(i < columnNames.length && columnNames[i] != null)
        {
            String s = mapColumnName(columnNames[i]);
            if(s != null)
                j = cursor.getColumnIndex(s);
        }
        return j;
    }

    public final boolean isReady()
    {
        // Readiness is the table's isComplete flag; the wrapper keeps no state of its own.
        return cursor.isComplete();
    }
}
