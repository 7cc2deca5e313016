/*
 * Static Java facade over a native DMS control-point library that recycles contexts. deleteContext
 * unregisters the status listener and pushes the context onto a free list, and createContext
 * reuses the most recently freed context before asking native code for a new one. Status listeners
 * are kept one per context in a static map; each is stored before native callbacks are enabled and
 * removed if that fails. tm_dmscp_callback_function_j forwards each event to the listener for its
 * context. Browsing, search, upload, download and metadata operations are native methods that take
 * the context first and return an int status.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;
import java.util.LinkedList;

public class tm_dms_cp_j
{
  public static final int DMSCP_DEFAULT_CONTEXT = 0;
  
  /**
   * Each bookmark names a media category after the ".," prefix, optionally followed by a sub-view
   * after '/', as in ".,music/albums".
   */
  public static final String DMS_BOOKMARK_PICTURES = ".,picture";
  public static final String DMS_BOOKMARK_PICTURES_FOLDERS = ".,picture/folders";
  public static final String DMS_BOOKMARK_PICTURES_RATING = ".,picture/rating";
  public static final String DMS_BOOKMARK_PICTURES_PLAYLISTS = ".,picture/playlists";
  public static final String DMS_BOOKMARK_PICTURES_KEYWORDS = ".,picture/keywords";
  public static final String DMS_BOOKMARK_PICTURES_DATE = ".,picture/date";
  public static final String DMS_BOOKMARK_PICTURES_ALL = ".,picture/all";
  public static final String DMS_BOOKMARK_PICTURES_ALBUMS = ".,picture/albums";
  public static final String DMS_BOOKMARK_PLAYLISTS = ".,playlists";
  public static final String DMS_BOOKMARK_MUSIC = ".,music";
  public static final String DMS_BOOKMARK_MUSIC_FOLDERS = ".,music/folders";
  public static final String DMS_BOOKMARK_MUSIC_RATING = ".,music/rating";
  public static final String DMS_BOOKMARK_MUSIC_ALBUMS = ".,music/albums";
  public static final String DMS_BOOKMARK_MUSIC_GENRE = ".,music/genre";
  public static final String DMS_BOOKMARK_MUSIC_PLAYLISTS = ".,music/playlists";
  public static final String DMS_BOOKMARK_MUSIC_ARTISTS = ".,music/artists";
  public static final String DMS_BOOKMARK_MUSIC_ALL = ".,music/all";
  public static final String DMS_BOOKMARK_VIDEO = ".,video";
  public static final String DMS_BOOKMARK_VIDEO_FOLDERS = ".,video/folders";
  public static final String DMS_BOOKMARK_VIDEO_RATING = ".,video/rating";
  public static final String DMS_BOOKMARK_VIDEO_GENRE = ".,video/genre";
  public static final String DMS_BOOKMARK_VIDEO_SERIES = ".,video/series";
  public static final String DMS_BOOKMARK_VIDEO_PLAYLISTS = ".,video/playlists";
  public static final String DMS_BOOKMARK_VIDEO_ACTORS = ".,video/actors";
  public static final String DMS_BOOKMARK_VIDEO_ALBUMS = ".,video/albums";
  public static final String DMS_BOOKMARK_VIDEO_ALL = ".,video/all";
  public static final String DMS_BOOKMARK_MUSIC_ARTISTALBUM = ".,music/artistalbum";
  public static final String DMS_BOOKMARK_MUSIC_GENREARTISTALBUM = ".,music/genreartistalbum";
  public static final String DMS_BOOKMARK_MUSIC_ARTISTINDEX = ".,music/artistindex";
  
  public static final int PLAYLIST_FORMAT_WPL = 0;
  
  /**
   * Playlist types are distinct bit values (1, 2, 4, 8), with 0 meaning invalid. A combination
   * such as MUSIC | VIDEO = 5 therefore stays distinguishable from any single type.
   */
  public static final int PLAYLIST_TYPE_INVALID = 0;
  public static final int PLAYLIST_TYPE_MUSIC = 1;
  public static final int PLAYLIST_TYPE_PICTURE = 2;
  public static final int PLAYLIST_TYPE_VIDEO = 4;
  public static final int PLAYLIST_TYPE_MIXED = 8;
  
  /**
   * statusListeners works as in the DMR class: one listener per Integer context, synchronized on
   * the map. freeContexts holds the contexts released by deleteContext and is used as a stack,
   * with addFirst on delete and removeFirst on create, guarded by its own monitor.
   */
  private static HashMap statusListeners = new HashMap();
  private static LinkedList freeContexts = new LinkedList();
  
  public static final String DMSCP_IOCTL_GET_ITEM_CACHE = "GetDMSItemCache";
  public static final String DMSCP_IOCTL_SET_ITEM_CACHE = "SetDMSItemCache";
  
  public static final String DMSCP_IOCTL_GET_UPLOAD_PROTOCOL_INFO = "GetDMSUploadProtocolInfo";
  
  public static final String DMSCP_IOCTL_ENABLE_PROXY = "EnableDMSProxy";
  public static final String DMSCP_IOCTL_DISABLE_PROXY = "DisableDMSProxy";
  
  public static int createContext()
  {
    System.out.println("tm_dms_cp_j.createContext()");
    int result;
    // The whole choice, including native creation, runs under the freeContexts lock, so two
    // threads cannot take the same freed context. For example, after deleting 5 and then 7, the
    // next two calls return 7 and then 5, and only a third call reaches native code.
    synchronized (freeContexts)
    {
      if (freeContexts.size() > 0)
      {
        result = ((Integer)freeContexts.removeFirst()).intValue();
      }
      else
      {
        tm_int32_class_j newContext = new tm_int32_class_j(Integer.MIN_VALUE);
        int status = tm_dmscp_create_context_jni(newContext);
        
        // Integer.MIN_VALUE marks a failed native creation, as in the DMR class.
        result = status == 0 ? newContext.Value : Integer.MIN_VALUE;
      }
    }
    return result;
  }
  
  /**
   * Deletion does not call tm_dmscp_delete_context_jni; the native context stays alive and is kept
   * for reuse. Its listener is removed first, so the next owner of the context starts without one.
   */
  public static void deleteContext(int context)
  {
    System.out.println("tm_dms_cp_j.deleteContext()");
    tm_dmscp_register_callback_j(context, null);
    // Integer.MIN_VALUE is createContext's failure value, so it is never put on the free list,
    // though the unregister call above still runs for it.
    if (Integer.MIN_VALUE != context) {
      synchronized (freeContexts)
      {
        freeContexts.addFirst(Integer.valueOf(context));
      }
    }
  }
  
  /**
   * With a non-null listener, the listener is stored, native registration runs, and the entry is
   * removed if that returns nonzero. With null, native unregistration runs and the entry is
   * removed whatever the status; deleteContext relies on this null path.
   */
  public static int tm_dmscp_register_callback_j(int context,
                                                 tm_dms_cp_statusListenerInterface listener)
  {
    int retCode;
    if (null != listener)
    {
      synchronized (statusListeners)
      {
        statusListeners.put(Integer.valueOf(context), listener);
      }
      retCode = tm_dmscp_register_callback_jni(context);
      if (0 != retCode) {
        synchronized (statusListeners)
        {
          statusListeners.remove(Integer.valueOf(context));
        }
      }
    }
    else
    {
      retCode = tm_dmscp_unregister_callback_jni(context);
      synchronized (statusListeners)
      {
        statusListeners.remove(Integer.valueOf(context));
      }
    }
    return retCode;
  }
  
  /**
   * The listener is fetched under the lock and called outside it. Events for contexts with no
   * listener are dropped without logging.
   */
  public static void tm_dmscp_callback_function_j(int context, int status, String info)
  {
    tm_dms_cp_statusListenerInterface listener;
    synchronized (statusListeners)
    {
      listener = (tm_dms_cp_statusListenerInterface)statusListeners.get(Integer.valueOf(context));
    }
    if (null != listener) {
      listener.statusCallback(context, status, info);
    }
  }
  
  public static native int tm_dmscp_register_callback_jni(int context);
  
  public static native int tm_dmscp_unregister_callback_jni(int context);
  
  public static native int tm_dmscp_create_context_jni(tm_int32_class_j contextHolder);
  
  public static native int tm_dmscp_delete_context_jni(int context);
  
  public static native int tm_dmscp_get_device_info_jni(int context, int index, tm_string_class_j infoHolder);
  
  public static native int tm_dmscp_go_home_jni(int context);
  
  public static native int tm_dmscp_go_directory_jni(int context);
  
  public static native int tm_dmscp_go_parent_jni(int context);
  
  public static native int tm_dmscp_go_index_jni(int context, int index);
  
  public static native int tm_dmscp_go_bookmark_jni(int context, String bookmark);
  
  public static native int tm_dmscp_get_count_jni(int context, tm_int32_class_j countHolder);
  
  public static native int tm_dmscp_get_index_jni(int context, tm_int32_class_j indexHolder);
  
  public static native int tm_dmscp_get_level_jni(int context, tm_int32_class_j levelHolder);
  
  public static native int tm_dmscp_get_bookmark_jni(int context, int index, tm_string_class_j bookmarkHolder);
  
  public static native int tm_dmscp_get_temp_bookmark_jni(int context, tm_string_class_j bookmarkHolder);
  
  public static native int tm_dmscp_get_metadata_jni(int context, int index, tm_string_class_j metadataHolder);
  
  public static native int tm_dmscp_get_levelname_jni(int context, int index, tm_string_class_j levelNameHolder);
  
  public static native int tm_dmscp_is_directory_jni(int context, tm_boolean_class_j directoryHolder);
  
  public static native int tm_dmscp_ioctl_jni(int context, String arg, int ioctlFlags, tm_string_class_j resultHolder);
  
  public static native int tm_dmscp_extract_metadata_jni(int context, String url, int index, int metadataFlags, tm_string_class_j metadataHolder);
  
  public static native int tm_dmscp_set_metadata_jni(int context, String uri, int dummy, String metadata);
  
  public static native int tm_dmscp_upload_jni(int context, tm_nmc_uploadListenerInterface listener, String localUrl, String remoteUrl, int index, int flags, tm_string_class_j resultHolder, long size);
  
  public static native int tm_dmscp_upload_playlist_jni(int context, tm_nmc_uploadListenerInterface listener, String localUrl, int playlistFormat, int playlistType, int options, int m_localQueueIndex, tm_string_class_j resultHolder);
  
  public static native int tm_dmscp_get_sort_capabilities_jni(int context, int dummy, tm_string_class_j capabilitiesHolder);
  
  public static native int tm_dmscp_set_sort_option_jni(int context, String arg);
  
  public static native int tm_dmscp_download_jni(int context, tm_nmc_downloadListenerInterface listener, String url, int index, int flags);
  
  public static native int tm_dmscp_delete_object_jni(int context);
  
  public static native int tm_dmscp_search_jni(int context, String arg);
  
  public static native int tm_dmscp_load_metadata_jni(int context, tm_nmc_metadataListenerInterface listener, int index);
  
  public static native int tm_dmscp_get_search_capabilities_jni(int context, int dummy, tm_string_class_j capabilitiesHolder);
}
