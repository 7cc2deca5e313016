package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.ui.ItemActionListener;

/**
 * Cursor adapter for river rows. Every row is inflated from one layout and filled by one of three
 * binders, chosen from the row's id.
 */
public class VideoRiverAdapter extends CursorAdapter
{
    private static final String TAG = VideoRiverAdapter.class.getSimpleName();
    protected final Context context;
    final ItemActionListener host;
    private final int mode;

    // Binders...
    private CursorViewBinder defaultBinder = new RiverViewBinder(this);
    /**
     * Both stay null until set. applyHeaderRows adds an extra row only when at least one of them
     * is non-null.
     */
    private CursorViewBinder headerBinder = null;
    private CursorViewBinder footerBinder = null;

    public final void setHeaderBinder(CursorViewBinder headerBinder)
    {
        this.headerBinder = headerBinder;
    }

    public final void setFooterBinder(CursorViewBinder footerBinder)
    {
        this.footerBinder = footerBinder;
    }

    public final CursorViewBinder getHeaderBinder()
    {
        return headerBinder;
    }

    public final CursorViewBinder getFooterBinder()
    {
        return footerBinder;
    }
    
    /**
     * Wraps source with a one-row MatrixCursor and installs the result as the adapter's cursor.
     * With a footer binder the row's "_id" is "-2" and it goes before the source rows. Otherwise
     * "-1" goes after them. With both binders set, only the "-2" row is added. A null or closed
     * source yields just the extra row.
     */
    public final Cursor applyHeaderRows(Cursor source)
    {
        Cursor newC = source;
        boolean useF = (null != footerBinder);
        boolean useH = (null != headerBinder);

        // With neither binder set, source itself is installed and returned unchanged.
        if (useF || useH)
        {
            // define columns for the rows that make up the "headings"
            String[] cols = new String[]
            { "_id" };

            // a single extra row, marked by a special id
            MatrixCursor headerColumns = new MatrixCursor(cols);

            if (useF)
            {
                // add the data array for the single column of the footer row
                Object[] footerRowInit = new String[]
                { "-2" };
                headerColumns.addRow(footerRowInit);

                if (null != source && !source.isClosed())
                {
                    Cursor[] srcList = new Cursor[]
                    { headerColumns, source };
                    Cursor mc = new MergeCursor(srcList);
                    newC = mc;
                }
                else
                {
                    newC = headerColumns;
                }
            }
            else
            {
                // add the data array for the single column of the header row
                Object[] headerRowInit = new String[]
                { "-1" };
                headerColumns.addRow(headerRowInit);

                if (null != source && !source.isClosed())
                {
                    Cursor[] srcList = new Cursor[]
                    { source, headerColumns };
                    Cursor mc = new MergeCursor(srcList);
                    newC = mc;
                }
                else
                {
                    newC = headerColumns;
                }
            }
        }

        // and finally, store the new Cursor state
        super.changeCursor(newC);
        return newC;
    }

    /**
     * mode is passed to every binder as resourceType and selects which columns they read.
     */
    public VideoRiverAdapter(final Context context, final ItemActionListener host, final int mode)
    {
        // Starts without a cursor; one is supplied later, for example through applyHeaderRows.
        super(context, (Cursor) null, true);
        this.context = context;
        this.host = host;
        this.mode = mode;
    }

    /**
     * Create a new view, which will be recycled + updated as scrolling is done.
     */
    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
    {
        // Inflates with the adapter's own context. attachToRoot is false because the list attaches
        // the row itself.
        final View view = LayoutInflater.from(this.context).inflate(R.layout.item_video_river, parent, false);
        return view;

    }

    /**
     * Bind the view to the appropriate cursor
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        if (view != null && cursor != null)
        {
            // Column 0 carries the row id. For the extra row it is the only column.
            String id = cursor.getString(0);

            if (id == "-1")
            {
                // this is our special row with labels, use a different binder
                bindRow(headerBinder, view, cursor);
            }
            else if (id == "-2")
            {
                bindRow(footerBinder, view, cursor);
            }
            else
            {
                // regular data row
                bindRow(defaultBinder, view, cursor);
            }
        }
    }

    /**
     * Implementation of the bind operation
     */
    private void bindRow(final CursorViewBinder binder, final View view, final Cursor cursor)
    {
        // get the view being bound
        RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.item_video_river);
        TextView tx_name = (TextView) view.findViewById(R.id.tx_title_item_video_river);
        ImageButton image = (ImageButton) view.findViewById(R.id.ibt_item_video_river);

        // Each binder is called three times, in order: title, thumbnail button, then row layout.
        binder.bind(tx_name, cursor, mode);
        binder.bind(image, cursor, mode);
        binder.bind(mainView, cursor, mode);
    }
}
