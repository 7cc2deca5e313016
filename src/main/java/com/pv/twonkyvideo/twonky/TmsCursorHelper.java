/*
 * Static entry points that obtain NmcService metadata tables for servers, renderers, video-capable
 * renderers and browsing, plus a bookmark lookup and a native network rescan. The server and
 * renderer getters call NmcService.getInstance() for its side effect before opening a table, while
 * the browse getter wraps NmcService.itemFilter directly. Every getter logs and returns null on
 * any exception, so callers must check for null. reset() destroys the NmcService state these
 * getters depend on.
 */
package com.pv.twonkyvideo.twonky;

import android.util.Log;

import com.pv.b.b.ImageCursor;
import com.pv.bitmap.metadata.ColumnFilter;
import com.pv.bitmap.metadata.MatchMode;
import com.pv.cp.NmcService;
import com.pv.d.table.FilterTable;
import com.pv.d.table.ListingTable;
import com.pv.d.table.SummaryTable;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

public class TmsCursorHelper
{

    private static final String logTag = TmsCursorHelper.class.getSimpleName();


    TmsCursorHelper()
    {
    }

    public static void reset()
    {
        NmcService.destroy();
    }

    public static SummaryTable getServerCursor()
    {
        SummaryTable summaryTable;
        try
        {
            NmcService.getInstance();
            summaryTable = NmcService.openItemContext();
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Failed to get server cursor", exception);
            summaryTable = null;
        }
        return summaryTable;
    }

    public static ListingTable getRendererCursor()
    {
        ListingTable listingTable;
        try
        {
            NmcService.getInstance();
            listingTable = NmcService.openContext();
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Failed to get renderer cursor", exception);
            listingTable = null;
        }
        return listingTable;
    }

    public static ListingTable getVideoRendererCursor()
    {
        ListingTable listingTable;
        try
        {
            NmcService.getInstance();
            listingTable = NmcService.createContext();
            // Keeps only renderers whose protocol info contains "Video". The filter takes effect
            // once the table opens.
            listingTable.addCondition(new ColumnFilter("Resource@ProtocolInfo", MatchMode.CONTAINS, "Video"));
            listingTable.open();
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Failed to get renderer cursor", exception);
            listingTable = null;
        }
        return listingTable;
    }

    public static FilterTable getBrowseCursor()
    {
        FilterTable filterTable;
        try
        {
            // No getInstance call here, so the table is built over whatever itemFilter NmcService
            // currently holds.
            filterTable = new FilterTable(NmcService.itemFilter);
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Failed to get browse cursor", exception);
            filterTable = null;
        }
        return filterTable;
    }

    public static String findBookmark(ImageCursor imagecursor, String s)
    {
        // Returns the nmc:bookmark of the first row whose isLocalDevice is exactly "true" and
        // whose modelName equals s. A null or empty cursor, or no matching row, gives null. s must
        // not be null once a row is tested.
        if(imagecursor != null)
        if(imagecursor.moveToFirst())
            do
            {
                if(Boolean.TRUE.toString().contentEquals(imagecursor.getStringByName("isLocalDevice")) && s.contentEquals(imagecursor.getStringByName("modelName")))
                    return imagecursor.getStringByName("nmc:bookmark");
            } while(imagecursor.moveToNext());
        return null;
    }

    public static boolean rescanNetwork()
    {
        boolean flag = false;
        try
        {
            // Creates a temporary native context whose handle comes back in the int wrapper, sends
            // the NMCRescan ioctl on it, then deletes that context.
            tm_int32_class_j tm_int32_class_j1 = new tm_int32_class_j(0);
            tm_dms_cp_j.tm_dmscp_create_context_jni(tm_int32_class_j1);
            tm_string_class_j string_class_j = new tm_string_class_j(new String());
            int i = tm_dms_cp_j.tm_dmscp_ioctl_jni(tm_int32_class_j1.Value, "NMCRescan", 0, string_class_j);
            // Any nonzero status counts as failure and is appended to the log text; for example,
            // status 5 logs "Unable to rescan network5" and returns false.
            if(i != 0)
            {
                Log.w(logTag, (new StringBuilder("Unable to rescan network")).append(i).toString());
                flag = false;
            } else
            {
                flag = true;
            }
            tm_dms_cp_j.tm_dmscp_delete_context_jni(tm_int32_class_j1.Value);
        }
        catch(Exception exception)
        {
            // a native failure keeps the result reached so far
        }
        return flag;
    }

}
