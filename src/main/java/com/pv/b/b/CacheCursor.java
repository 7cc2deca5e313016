package com.pv.b.b;

import android.database.AbstractCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.cp.NmcException;

import java.util.ArrayList;

/**
 * A CacheCursor exposes the items of a MetadataCache through the Cursor
 * interface.
 */
public class CacheCursor extends AbstractCursor implements ImageCursor
{
    /**
     * Holds CursorListener instances. addListener keeps each instance only once, compared by
     * identity.
     */
    private ArrayList listeners = new ArrayList();

    private MetadataCache cache = null;

    private CompositeComparator sort = null;

    /**
     * Stores the column names exposed by the cursor, starting with "_id".
     */
    private String[] columns;

    /**
     * Instantiates a Metadata cursor which will be supplied with a Metadata
     * Cache when it is opened.
     * 
     * @param columnNames
     *            The names of columns to expose in the cursor.
     */
    public CacheCursor(String[] columnNames)
    {
        super();

        // Add column information: the "_id" column comes first, followed by
        // the requested columns.
        if (columnNames != null)
        {
            // One extra slot for "_id", so the names {"title", "date"} become {"_id", "title",
            // "date"}.
            columns = new String[columnNames.length + 1];
            columns[0] = "_id";
            System
                    .arraycopy(columnNames, 0, columns, 1, columnNames.length);
            // Marks column 0, "_id", as the row id column for AbstractCursor.
            mRowIdColumnIndex = 0;
        }
        else
        {
            // With null names no "_id" column exists, so getLong returns 0 for every real column.
            columns = new String[0];
        }
    }

    /**
     * When open is called, instantiate cache from supplied instance methods,
     * and add an observer link for lifecycle management.
     * 
     * @throws NmcException
     */
    public final void open() throws NmcException
    {
        // Create a Metadata cache and initialize it.
        cache = createCache();

        // The sort order is applied to each new cache when the cursor is opened.
        if (sort != null)
        {
            cache.setComparator(sort);
        }

        // Add an observer to the cache so that we propagate several methods.
        cache.registerObserver(new CacheObserver(this));
    }

    @Override
    public void close()
    {
        // Listeners are dropped even when no cache was ever opened.
        listeners.clear();
        if (cache != null)
        {
            try
            {
                // If super.close throws, dispose is skipped and cache stays set. Any Throwable is
                // printed instead of thrown.
                super.close();
                cache.dispose();
                cache = null;
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be overridden in derived classes to produce specialized cache
     * implementations.
     * 
     * @throws NmcException
     */
    protected MetadataCache createCache() throws NmcException
    {
        // The default cache gets this cursor's column names, including "_id" when names were
        // supplied.
        return new MetadataCache(getColumnNames());
    }

    /**
     * Set read limits for the cache.
     * 
     * @param low
     *            The lower limit.
     * @param high
     *            The upper limit.
     */
    public final void prefetch(int low, int high)
    {
        if (cache != null)
        {
            // Ignored before open and after close, while there is no cache.
            cache.setFetchLimits(low, high);
        }
    }

    @Override
    public String[] getColumnNames()
    {
        return columns;
    }

    @Override
    public int getCount()
    {
        // With no cache the count is 0, so an unopened or closed cursor reads as empty.
        return (cache != null) ? cache.getSize() : 0;
    }

    @Override
    public long getLong(int column)
    {
        // Only the "_id" column yields a value, the item key at the current position. Every other
        // column returns 0.
        return ((column == this.getColumnIndex("_id")) ? cache
                .getItemKey(getPosition()) : 0);
    }

    @Override
    public String getString(int column)
    {
        String ColName = getColumnName(column);

        // Values are looked up by column name, not by index. Returns null when there is no cache.
        return (cache != null) ? cache.getItemProperty(getPosition(), ColName)
                : null;
    }

    @Override
    public final String getStringByName(String col)
    {
        return cache.getItemProperty(getPosition(), col);
    }

    // The following methods are overridden to fulfill obvious contracts only.
    // No need to actually implement getDouble, getFloat, getInteger, getShort
    // - we're
    // not interested in these type bindings for an image-metadata cursor.
    @Override
    public double getDouble(int column)
    {
        return 0.0f;
    }

    @Override
    public float getFloat(int column)
    {
        return 0.0f;
    }

    @Override
    public int getInt(int column)
    {
        return 0;
    }

    @Override
    public short getShort(int column)
    {
        return 0;
    }

    @Override
    public boolean isNull(int column)
    {
        // Always reports false, so a missing value can't be detected through isNull.
        return false;
    }

    /**
     * Unlike the other GetXXX methods, getBitmap hooks into the cache to get
     * bitmaps at the required size.
     * 
     * @param x
     *            The pixel width of the bitmap.
     * @param y
     *            The pixel height of the bitmap.
     */
    @Override
    public final Bitmap getBitmap(int columnIndex, int x, int y)
    {
        String ColName = getColumnName(columnIndex);

        // The width and height go straight to the cache, which supplies the bitmap at that size.
        return cache.getBitmap2(getPosition(), ColName, x, y);
    }

    /**
     * Returns the cache's Drawable for the given column at the current cursor
     * position, at the requested size.
     */
    @Override
    public final Drawable getDrawable(int columnIndex, int x, int y)
    {
        String ColName = getColumnName(columnIndex);

        return cache.getDrawable(getPosition(), ColName, x, y);
    }

    /**
     * Returns a MetadataRecord representing the current item at this cursor
     * position.
     */
    @Override
    public final MetadataRecord getItem()
    {
        return cache.getItem(getPosition());
    }

    /**
     * Called by the cache observer to propagate up the event.
     */
    public final void notifyReady()
    {
        int i;
        CursorListener Listener;
        String Message;

        Message = "Notifying cursor " + hashCode() + " ready.";
        // Listeners are called in the order they were added, and null entries are skipped.
        for (i = 0; i < listeners.size(); i++)
        {
            Listener = (CursorListener) listeners.get(i);
            if (Listener != null)
            {
                Listener.onCursorReady(this);
            }
        }
    }

    /**
     * Called by the cache observer to propagate an error state.
     * 
     * @param ex
     *            The Throwable instance raising the error state.
     */
    public final void notifyError(Throwable ex)
    {
        int i;
        CursorListener Listener;

        Log.w("MetadataCursor", "Notifying cursor " + hashCode()
                + " error.");
        for (i = 0; i < listeners.size(); i++)
        {
            Listener = (CursorListener) listeners.get(i);
            if (Listener != null)
            {
                Listener.onCursorError(this, ex);
            }
        }
    }

    /**
     * Attach to this cursor a listener that will pass on information pertaining
     * to cache readiness or error state.
     * 
     * @param listener
     *            The bound CursorListener instance.
     */
    @Override
    public final void addListener(CursorListener listener)
    {
        boolean AlreadyAdded = false;

        // Prevent duplicates.
        for (int i = 0; i < listeners.size(); i++)
        {
            // Duplicates are decided by identity, not by equals.
            if (listeners.get(i) == listener)
            {
                AlreadyAdded = true;
                break;
            }
        }

        if (!AlreadyAdded)
        {
            listeners.add(listener);
        }
    }

    /**
     * Remove all listeners currently registered with the cursor.
     */
    @Override
    public final void clearListeners()
    {
        listeners.clear();
    }

    /**
     * Remove a listener from the cursor. If it doesn't exist, fail silently.
     * 
     * @param listener
     *            The bound CursorListener instance.
     */
    @Override
    public final void removeListener(CursorListener listener)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            if (listeners.get(i) == listener)
            {
                // Removing at i shifts later entries down, but addListener keeps one copy of each,
                // so at most one entry matches.
                listeners.remove(i);
            }
        }
    }

    /**
     * Enables or disables data acquisition on the cursor's cache. This can be
     * used to stop new items being fetched during fling operations.
     * 
     * @param enabled
     *            A Boolean; if true, load data, if false, stop loading new
     *            data.
     */
    public final void setLoadingEnabled(boolean enabled)
    {
        if (cache != null)
        {
            cache.setLoadingEnabled(enabled);
        }
    }

    public final MetadataCache getCache()
    {
        return cache;
    }

    public final boolean isComplete()
    {
        // False before open and after close.
        return (cache != null) ? cache.isReady() : false;
    }

    public final boolean isLoading()
    {
        // Reports the cache's hasDataFetchers, and false when there is no cache.
        return (cache != null) ? cache.hasDataFetchers() : false;
    }

    @Override
    protected void onChange(boolean selfChange)
    {
        String Message;

        Message = "onChange(" + selfChange + ") called for cursor "
                + hashCode() + ".";

        // Can this be safely called on non-UI thread?
        super.onChange(selfChange);
    }
}
