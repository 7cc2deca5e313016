/*
 * Wraps a native server control-point context by calling tm_dms_cp_j methods on the handle from
 * getHandle. createHandle builds that native context and registers a ContextStatusListener, which
 * feeds native status events back into notify methods such as notifyUpdated; deleteHandle
 * unregisters it and then deletes the context. Navigation methods call a native go operation and
 * then pass the new bookmark and level type to updateBookmark. Each native call is timed with a
 * StatsRegistry StopWatch, and a nonzero result usually becomes an NmcException. The stored sort
 * option is sent again after reset.
 */
package com.pv.d.context;

import android.util.Log;

import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.cp.NmcException;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.lang.ref.WeakReference;

/**
 * 服务器类型的上下文环境
 */
public class NmcServerContext extends NmcContext {

    /**
     * Last value given to setSortOption, kept so that reset can send it again; null is sent to the
     * native side as an empty string.
     */
    private CompositeComparator sortOption;

    public NmcServerContext() throws NmcException {
        super();
    }

    /**
     * Creates the native context, which writes its handle into out, then registers a listener
     * bound to this object on that handle. If registration fails, the new native context is
     * deleted before throwing, so a failed construction does not leave it allocated. On success
     * out.Value is returned as the handle.
     */
    @Override
    protected final int createHandle() throws NmcException {
        // 输出参数
        tm_int32_class_j out = new tm_int32_class_j(0);
        StatsRegistry.getInstance();
        // A timer is stopped only after a zero result; on a nonzero result the exception is thrown
        // first and the timer is left running.
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_create_context_jni").start();
        // 调用本地方法，创建上下文
        int result = tm_dms_cp_j.tm_dmscp_create_context_jni(out);
        if (result != 0) {
            throw new NmcException("Error creating new context.", result);
        }
        stopWatch.stop();
        // 为新上下文注册状态监听器
        StatsRegistry.getInstance();
        StopWatch stopWatch2 = StatsRegistry.startTimer("tm_dmscp_register_callback_j").start();
        result = tm_dms_cp_j.tm_dmscp_register_callback_j(out.Value, new ContextStatusListener(this));
        if (result != 0) {
            tm_dms_cp_j.tm_dmscp_delete_context_jni(out.Value);
            throw new NmcException("Error registering callback.", result);
        }
        stopWatch2.stop();
        return out.Value;
    }

    /**
     * Detaches the listener by registering null, then deletes the native context, so the listener
     * is removed before the handle it filters on goes away.
     */
    @Override
    protected final void deleteHandle() throws NmcException {
        // 清除监听器、删除上下文
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_register_callback_j (unregister)").start();
        int result = tm_dms_cp_j.tm_dmscp_register_callback_j(getHandle(), null);
        // Zero and a result equal to maxLevel both count as success here; any other nonzero result
        // throws.
        if (result != 0 && maxLevel != result) {
            throw new NmcException("Error unregistering callback.", result);
        }
        stopWatch.stop();
        Log.i("NMCServerContext", "delete Context");
        StatsRegistry.getInstance();
        StopWatch stopWatch2 = StatsRegistry.startTimer("tm_dmscp_delete_context_jni").start();
        // 删除上下文
        result = tm_dms_cp_j.tm_dmscp_delete_context_jni(getHandle());
        // Deletion uses the same rule: zero or maxLevel is accepted.
        if (result != 0 && maxLevel != result) {
            throw new NmcException("Error deleting context.", result);
        }
        stopWatch2.stop();
    }

    /**
     * After the superclass reset, the stored sortOption is reapplied so the sort order survives
     * the reset.
     */
    @Override
    public final void reset() throws NmcException {
        super.reset();
        setSortOption(sortOption);
    }

    /**
     * Moves the native context to index and then records the resulting bookmark and type. A
     * nonzero result throws before updateBookmark runs, so the recorded state keeps its old
     * values.
     */
    @Override
    public void goToIndex(int index) throws NmcException {
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_go_index_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_go_index_jni(getHandle(), index);
        if (result != 0) {
            throw new NmcException("Go to index " + index + " failed.", result);
        }
        stopWatch.stop();

        updateBookmark(getBookmark(), getType());
    }

    /**
     * Jumps to bookmark and, if goDirectory is true, enters it through goToDirectory. In that case
     * updateBookmark runs inside goToDirectory and again here. An empty directory throws from
     * goToDirectory, so the final update here is skipped.
     */
    @Override
    public void goToBookmark(String bookmark, boolean goDirectory) throws NmcException {
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_go_bookmark_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(getHandle(), bookmark);
        if (result != 0) {
            throw new NmcException("Go to bookmark failed. Bookmark=\"" + bookmark + "\"", result);
        }
        stopWatch.stop();

        if (goDirectory) {
            goToDirectory();
        }

        updateBookmark(getBookmark(), getType());
    }

    /**
     * Enters the current item as a directory and checks its size. A count of 0 or less clears the
     * bookmark to null with the current type and throws code 701. For example, a count of 0
     * throws, and a count of 3 records the current bookmark.
     */
    public void goToDirectory() throws NmcException {
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_go_directory_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_go_directory_jni(getHandle());
        if (result != 0) {
            throw new NmcException("Go to directory failed.", result);
        }
        stopWatch.stop();

        if (getCount() <= 0) {
            updateBookmark(null, getType());
            throw new NmcException("Empty directory", 701);
        }

        updateBookmark(getBookmark(), getType());
    }

    /**
     * Moves up one level and records the bookmark there; a failure throws before any update.
     */
    public void goToParent() throws NmcException {
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_go_parent_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_go_parent_jni(getHandle());
        if (result != 0) {
            throw new NmcException("Go to parent failed.", result);
        }
        stopWatch.stop();

        updateBookmark(getBookmark(), getType());
    }

    /**
     * out starts at 0 and its value is returned only after a zero result.
     */
    @Override
    public final int getIndex() throws NmcException {
        tm_int32_class_j out = new tm_int32_class_j(0);
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_index_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_get_index_jni(getHandle(), out);
        if (result != 0) {
            throw new NmcException("Get index failed.", result);
        }
        stopWatch.stop();
        return out.Value;
    }

    /**
     * goToDirectory treats a result of 0 or less as an empty directory.
     */
    @Override
    public final int getCount() throws NmcException {
        tm_int32_class_j out = new tm_int32_class_j(0);
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_count_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_get_count_jni(getHandle(), out);
        if (result != 0) {
            throw new NmcException("Get count failed.", result);
        }
        stopWatch.stop();
        return out.Value;
    }

    /**
     * The title is the level name read with argument 0.
     */
    @Override
    public final String getTitle() throws NmcException {
        tm_string_class_j out = new tm_string_class_j(new String());
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_levelname_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_get_levelname_jni(getHandle(), 0, out);
        if (result != 0) {
            throw new NmcException("Get level name failed.", result);
        }
        stopWatch.stop();
        return out.Value;
    }

    /**
     * Current position's bookmark, which each navigation method passes to updateBookmark.
     */
    public final String getBookmark() throws NmcException {
        tm_string_class_j out = new tm_string_class_j(new String());
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_bookmark_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_get_bookmark_jni(getHandle(), 0, out);
        if (result != 0) {
            throw new NmcException("Bookmark retrieval failed.", result);
        }
        stopWatch.stop();
        return out.Value;
    }

    /**
     * Handles the names nmc:bookmark, nmc:isDirectory, nmc:icon, nmc:hashCode, SearchCapabilities
     * and SortCapabilities with dedicated lookups. Every other name goes to native metadata
     * extraction, which is the only branch that uses index. Any NmcException is caught and gives
     * null. A null propertyName throws NullPointerException, because equals is called on it.
     */
    @Override
    public final String getPropertyValue(String propertyName, int index) {
        String property = null;
        try {
            if (propertyName.equals("nmc:bookmark")) {
                property = getBookmark();
            } else if (propertyName.equals("nmc:isDirectory")) {
                tm_boolean_class_j out = new tm_boolean_class_j(false);
                StatsRegistry.getInstance();
                StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_is_directory_jni").start();
                int result = tm_dms_cp_j.tm_dmscp_is_directory_jni(getHandle(), out);
                if (result != 0) {
                    throw new NmcException("Is directory query failed.", result);
                }
                stopWatch.stop();
                // The native boolean is returned as the string "true" or "false".
                property = out.Value ? "true" : "false";
            } else if (propertyName.equals("nmc:icon")) {
                property = getThumbnailUrl();
            } else if (propertyName.equals("nmc:hashCode")) {
                property = getDisplayKey();
            } else if (propertyName.equals("SearchCapabilities")) {
                tm_string_class_j out = new tm_string_class_j(new String());
                StatsRegistry.getInstance();
                StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_search_capabilities_jni").start();
                int result = tm_dms_cp_j.tm_dmscp_get_search_capabilities_jni(getHandle(), 0, out);
                if (result != 0) {
                    throw new NmcException("Search capability query failed.");
                }
                stopWatch.stop();
                property = out.Value;
            } else if (propertyName.equals("SortCapabilities")) {
                tm_string_class_j out = new tm_string_class_j(new String());
                StatsRegistry.getInstance();
                StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_sort_capabilities_jni").start();
                int result = tm_dms_cp_j.tm_dmscp_get_sort_capabilities_jni(getHandle(), 0, out);
                if (result != 0) {
                    throw new NmcException("Sort capability query failed.");
                }
                stopWatch.stop();
                property = out.Value;
            } else {
                tm_string_class_j out = new tm_string_class_j(new String());
                StatsRegistry.getInstance();
                StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_extract_metadata_jni").start();
                // A failed extraction returns null without throwing, so an unknown property simply
                // has no value.
                int result = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(getHandle(), propertyName, index, 0, out);
                if (result != 0) {
                    property = null;
                } else {
                    stopWatch.stop();
                    property = out.Value;
                }
            }
        } catch (NmcException nmcException) {
        }

        return property;
    }

    /**
     * Level type of the current position, recorded with the bookmark after each navigation step.
     */
    @Override
    public final int getType() throws NmcException {
        tm_int32_class_j out = new tm_int32_class_j(0);
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_get_level_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_get_level_jni(getHandle(), out);
        if (result != 0) {
            throw new NmcException("Get level failed.");
        }
        stopWatch.stop();
        return out.Value;
    }

    /**
     * The field is stored before the native call, so reset resends this value even when this call
     * throws. A non-null option is sent as its toString form.
     */
    public final void setSortOption(CompositeComparator sortOption) throws NmcException {
        this.sortOption = sortOption;
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_set_sort_option_jni").start();
        int result = tm_dms_cp_j.tm_dmscp_set_sort_option_jni(getHandle(), this.sortOption != null ? this.sortOption.toString() : "");
        if (result != 0) {
            throw new NmcException("Set sort option failed.", result);
        }
        stopWatch.stop();
    }

    /**
     * Builds the command string and discards the reply. For example, itemCount 50 sends
     * "SetDMSItemCache 50".
     */
    public final void setItemCache(int itemCount) throws NmcException {
        collectItemResources("SetDMSItemCache " + itemCount);
    }

    /**
     * Sends arguments as an ioctl command on this context and returns the text written into in,
     * which starts empty. A nonzero result throws without passing the result code.
     */
    public final String collectItemResources(String arguments) throws NmcException {
        StatsRegistry.getInstance();
        StopWatch stopWatch = StatsRegistry.startTimer("tm_dmscp_ioctl_jni").start();
        tm_string_class_j in = new tm_string_class_j("");
        if (tm_dms_cp_j.tm_dmscp_ioctl_jni(getHandle(), arguments, 0, in) != 0) {
            throw new NmcException("I/O control failed.");
        }
        stopWatch.stop();
        return in.Value;
    }

    /**
     * Runs while holding this object's lock. Each entry is a weak reference; cleared entries are
     * skipped, and only BookmarkListener instances receive onBookmarkChanged with this context and
     * the bookmark.
     */
    protected final synchronized void notifyUpdated(String bookmark) {
        String msg = "Notifying updated. Bookmark = " + bookmark;
        for (int i = 0; i < listeners.size(); i++) {
            BrowseListener listener = (BrowseListener) ((WeakReference) listeners.get(i)).get();
            if (listener != null) {
                if (listener instanceof BookmarkListener) {
                    ((BookmarkListener) listener).onBookmarkChanged(this, bookmark);
                }
            }
        }
    }

}
