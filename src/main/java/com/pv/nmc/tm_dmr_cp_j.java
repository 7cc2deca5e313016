/*
 * Static Java facade over a native DMR control-point library. Contexts are created and deleted
 * through native calls, and each context can have one status listener and one queue listener, held
 * in static maps keyed by the context number. Registration stores the listener before asking
 * native code to enable callbacks, and withdraws it if that call returns nonzero. The
 * callback_function methods look up the listener for a context and forward the event to it. Every
 * other operation is a native method that takes the context first and returns an int status, with
 * holder objects for values passed back.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;

public class tm_dmr_cp_j
{
  public static final int DMRCP_DEFAULT_CONTEXT = 0x10000;
  
  public static final String PROP_CURRENT_TRANSPORT_ACTIONS = "DmrPropCurrentTransportActions";
  public static final String PROP_STATUS = "DmrPropStatus";
  public static final String PROP_BYTE_POSITION = "DmrPropBytePosition";
  public static final String PROP_BRIGHTNESS = "DmrPropBrightness";
  public static final String PROP_CONTRAST = "DmrPropContrast";
  public static final String PROP_LOUDNESS = "DmrPropLoudness";
  
  public static final String NETWORK_NOTIFICATION_BOOKMARK = "DmrBookmarkNotification";
  public static final String NETWORK_NOTIFICATION_XML = "DmrXmlNotification";
  
  public static final String IOCTL_GET_SLIDESHOW_DELAY = "DMRGetSlideshowDelay";
  public static final String IOCTL_GET_UPDATE_NOTIFICATION = "DMRGetUpdateNotification";
  public static final String IOCTL_CAN_PLAY = "DMRCanPlay";
  public static final String IOCTL_GET_NETWORK_NOTIFICATION = "DMRGetNetworkNotification";
  public static final String IOCTL_SET_SLIDESHOW_DELAY = "DMRSetSlideshowDelay";
  public static final String IOCTL_SET_UPDATE_NOTIFICATION = "DMRSetUpdateNotification";
  public static final String IOCTL_SET_NETWORK_NOTIFICATION = "DMRSetNetworkNotification";
  
  /**
   * Play flags occupy separate bits so they can be combined. For example, PLAY_SHUFFLE |
   * PLAY_FLAG_REPEAT_QUEUE is 0x201, and PLAY_NORMAL (0) adds no bits.
   */
  public static final int PLAY_SHUFFLE = 0x1;
  public static final int PLAY_NORMAL = 0x0;
  public static final int PLAY_FLAG_REPEAT_SINGLE = 0x400;
  public static final int PLAY_FLAG_REPEAT_QUEUE = 0x200;
  public static final int PLAY_FLAG_CONSUME = 0x100;
  
  /**
   * Seek capability values are bits: 0x3 has both SEEK_CAP_TIME and SEEK_CAP_BYTES set, and
   * SEEK_CAP_NONE has neither.
   */
  public static final int SEEK_CAP_NONE = 0x0;
  public static final int SEEK_CAP_TIME = 0x1;
  public static final int SEEK_CAP_BYTES = 0x2;
  
  /**
   * Raw maps from an Integer context to its listener. Every read and write in this class
   * synchronizes on the map itself, so each map can be used from several threads. There is one
   * entry per context: a second register call for the same context replaces the earlier listener.
   */
  private static HashMap statusListeners = new HashMap();
  private static HashMap queueListeners = new HashMap();
  
  public static int createContext()
  {
    // The holder starts at Integer.MIN_VALUE, and its Value is returned only when the native call
    // reports 0. Any other status yields Integer.MIN_VALUE, which is the value callers test for to
    // detect failure.
    tm_int32_class_j newContext = new tm_int32_class_j(Integer.MIN_VALUE);
    int status = tm_dmrcp_create_context_jni(newContext);
    
    return status == 0 ? newContext.Value : Integer.MIN_VALUE;
  }
  
  /**
   * Goes straight to native deletion. Any entry for this context in statusListeners or
   * queueListeners stays there until the matching register method is called with a null listener.
   */
  public static void deleteContext(int context)
  {
    tm_dmrcp_delete_context_jni(context);
  }
  
  /**
   * A non-null listener registers and a null one unregisters. The result is the native status, and
   * the rollback below treats 0 as success.
   */
  public static int tm_dmrcp_register_callback_j(int context,
                                                 tm_dmr_cp_statusListenerInterface listener)
  {
    int retCode;
    if (null != listener)
    {
      System.out.format("tm_dmr_cp_j.tm_dmrcp_register_callback_j(): %d, %s\n", new Object[] { Integer.valueOf(context), listener.toString() });
      
      synchronized (statusListeners)
      {
        // The listener is stored before native registration, so a callback that arrives as soon as
        // native callbacks are on already finds it. If the native call returns nonzero, the entry
        // is removed again.
        statusListeners.put(Integer.valueOf(context), listener);
      }
      retCode = tm_dmrcp_register_callback_jni(context);
      if (0 != retCode) {
        synchronized (statusListeners)
        {
          statusListeners.remove(Integer.valueOf(context));
        }
      }
    }
    else
    {
      System.out.println("tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + context);
      
      // On unregistering, native callbacks are turned off first and the map entry is removed
      // afterwards, whatever the native status. An event already under way can still find the
      // listener until that removal.
      retCode = tm_dmrcp_unregister_callback_jni(context);
      synchronized (statusListeners)
      {
        statusListeners.remove(Integer.valueOf(context));
      }
    }
    return retCode;
  }
  
  /**
   * Looks up the status listener under the lock but calls it after releasing the lock, so a slow
   * listener does not hold up registration on other threads. An event for a context with no
   * listener is logged and dropped.
   */
  public static void tm_dmrcp_callback_function_j(int context, int status, String info)
  {
    System.out.format("tm_dmr_cp_j.tm_dmrcp_callback_function_j(): %d, %d, %s\n", new Object[] { Integer.valueOf(context), Integer.valueOf(status), info });
    tm_dmr_cp_statusListenerInterface listener;
    synchronized (statusListeners)
    {
      listener = (tm_dmr_cp_statusListenerInterface)statusListeners.get(Integer.valueOf(context));
    }
    if (null != listener) {
      listener.statusCallback(context, status, info);
    }
  }
  
  /**
   * Same register, rollback and unregister order as the status variant, applied to queueListeners
   * and the native queue callback calls.
   */
  public static int tm_queue_register_callback_j(int context,
                                                 tm_dmr_cp_queueListenerInterface listener)
  {
    int retCode;
    if (null != listener)
    {
      System.out.format("tm_dmr_cp_j.tm_queue_register_callback_j(): %d, %s\n", new Object[] { Integer.valueOf(context), listener.toString() });
      
      synchronized (queueListeners)
      {
        queueListeners.put(Integer.valueOf(context), listener);
      }
      retCode = tm_queue_register_callback_jni(context);
      if (0 != retCode) {
        synchronized (queueListeners)
        {
          queueListeners.remove(Integer.valueOf(context));
        }
      }
    }
    else
    {
      System.out.println("tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + context);
      
      retCode = tm_queue_unregister_callback_jni(context);
      synchronized (queueListeners)
      {
        queueListeners.remove(Integer.valueOf(context));
      }
    }
    return retCode;
  }
  
  /**
   * Forwards the queue index, length and play index unchanged to the queue listener for the
   * context, again calling it outside the lock. With no listener, the event is only logged.
   */
  public static void tm_queue_callback_function_j(int context, int queueindex,
                                                  int length, int playindex)
  {
    System.out.format("tm_dmr_cp_j.tm_queue_callback_function_j(): %d, %d, %d, %d\n", new Object[] { Integer.valueOf(context), Integer.valueOf(queueindex), Integer.valueOf(length), Integer.valueOf(playindex) });
    tm_dmr_cp_queueListenerInterface listener;
    synchronized (queueListeners)
    {
      listener = (tm_dmr_cp_queueListenerInterface)queueListeners.get(Integer.valueOf(context));
    }
    if (null != listener) {
      listener.queueCallback(context, queueindex, length, playindex);
    }
  }
  
  /**
   * Private, so registration happens only through the Java method that keeps statusListeners in
   * step with the native registration.
   */
  private static native int tm_dmrcp_register_callback_jni(int context);
  
  private static native int tm_dmrcp_unregister_callback_jni(int context);
  
  /**
   * createContext reads contextHolder.Value after this call, which is how the holder carries the
   * new context back to Java.
   */
  public static native int tm_dmrcp_create_context_jni(tm_int32_class_j contextHolder);
  
  public static native int tm_dmrcp_delete_context_jni(int context);
  
  public static native int tm_dmrcp_stop_jni(int context);
  
  public static native int tm_dmrcp_go_index_jni(int context, int index);
  
  public static native int tm_dmrcp_go_bookmark_jni(int context, String bookmark);
  
  public static native int tm_dmrcp_get_count_jni(int context, tm_int32_class_j countHolder);
  
  public static native int tm_dmrcp_get_index_jni(int context, tm_int32_class_j indexHolder);
  
  public static native int tm_dmrcp_get_bookmark_jni(int context, tm_string_class_j bookmarkHolder);
  
  public static native int tm_dmrcp_get_metadata_jni(int context, int index, tm_string_class_j metadataHolder);
  
  public static native int tm_dmrcp_ioctl_jni(int context, String arg, int ioctlFlags, tm_string_class_j resultHolder);
  
  public static native int tm_dmrcp_extract_metadata_jni(int context, String url, int dummy, int metadataFlags, tm_string_class_j metadataHolder);
  
  public static native int tm_dmrcp_set_metadata(int context, String uri, int dummy, String metadata);
  
  public static native int tm_dmrcp_load_metadata_jni(int context, tm_nmc_metadataListenerInterface listener, int index);
  
  public static native int tm_dmrcp_play_jni(int context, int playMode);
  
  public static native int tm_dmrcp_pause_jni(int context, boolean pause);
  
  public static native int tm_dmrcp_seek_time_jni(int context, long timeMs);
  
  public static native int tm_dmrcp_seek_percent_jni(int context, int percent);
  
  public static native int tm_dmrcp_seek_bytes_jni(int context, long bytePosition);
  
  public static native int tm_dmrcp_get_volume_db_jni(int context, tm_int32_class_j volumeHolder);
  
  public static native int tm_dmrcp_set_volume_db_jni(int context, int volumeDb);
  
  public static native int tm_dmrcp_get_volume_percent_jni(int context, tm_int32_class_j volumeHolder);
  
  public static native int tm_dmrcp_set_volume_percent_jni(int context, int volumePercent);
  
  public static native int tm_dmrcp_get_volume_db_range_jni(int context, tm_int32_class_j minHolder, tm_int32_class_j maxHolder);
  
  public static native int tm_dmrcp_get_mute_jni(int context, tm_boolean_class_j muteHolder);
  
  public static native int tm_dmrcp_set_mute_jni(int context, boolean mute);
  
  public static native int tm_dmrcp_get_state_jni(int context, tm_int32_class_j stateHolder, int firstInfoSize, tm_string_class_j firstInfoHolder, int secondInfoSize, tm_string_class_j secondInfoHolder);
  
  public static native int tm_dmrcp_get_device_info_jni(int context, int index, tm_string_class_j infoHolder);
  
  public static native int tm_dmrcp_get_seek_capabilities_jni(int context, tm_int32_class_j capabilitiesHolder);
  
  public static native int tm_dmrcp_download_jni(int context, tm_nmc_downloadListenerInterface listener, String url, int index, int flags);
  
  public static native int tm_queue_download_jni(int context, tm_nmc_downloadListenerInterface listener, String url, int index, int flags);
  
  public static native int tm_dmrcp_import_queue_j(int context, int index, tm_nmc_uploadListenerInterface listener);
  
  public static native int tm_dmrcp_export_queue_j(int context, int index, tm_nmc_downloadListenerInterface listener);
  
  public static native int tm_queue_add_metadata_jni(int context, String key, String value, String instanceInfo);
  
  public static native int tm_queue_add_bookmark_jni(int context, String instanceInfo);
  
  public static native int tm_queue_delete_item_jni(int context);
  
  public static native int tm_queue_extract_metadata_jni(int context, String url, int dummy, tm_string_class_j metadataHolder);
  
  public static native int tm_queue_clear_jni(int context);
  
  public static native int tm_queue_get_count_jni(int context, tm_int32_class_j countHolder);
  
  public static native int tm_queue_get_playindex_jni(int context, tm_int32_class_j queueIdxHolder, tm_int32_class_j queueKeyHolder);
  
  public static native int tm_queue_move_to_jni(int context, int index);
  
  public static native int tm_queue_get_metadata_jni(int context, int index, tm_string_class_j metadataHolder);
  
  public static native int tm_queue_get_index_jni(int context, tm_int32_class_j indexHolder);
  
  public static native int tm_queue_go_index_jni(int context, int index);
  
  public static native int tm_queue_go_bookmark_jni(int context, String bookmark);
  
  public static native int tm_queue_get_bookmark_jni(int context, int index, tm_string_class_j bookmarkHolder);
  
  public static native int tm_queue_load_metadata_jni(int context, tm_nmc_metadataListenerInterface listener, int index);
  
  /**
   * Private like the dmrcp pair; it is reached only through tm_queue_register_callback_j.
   */
  private static native int tm_queue_unregister_callback_jni(int context);
  
  private static native int tm_queue_register_callback_jni(int context);
}
