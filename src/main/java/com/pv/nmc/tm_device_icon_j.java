package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

/**
 * Static bridge to the native device icon list of the current device of a context.
 */
public class tm_device_icon_j
{
  /** Fills count with the number of icons of the context's current device. */
  public static native int tm_get_device_icon_count_jni(int context, tm_int32_class_j count);

  /** Fills width, height, mime type and uri of the icon at index. */
  public static native int tm_get_device_icon_info_jni(int context, int index, tm_int32_class_j width,
                                                       tm_int32_class_j height, tm_string_class_j mimeType,
                                                       tm_string_class_j uri);
}
