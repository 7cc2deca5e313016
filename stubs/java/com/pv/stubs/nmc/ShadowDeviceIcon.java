package com.pv.stubs.nmc;

import com.pv.nmc.tm_device_icon_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device icon list of libnmc-jni behind tm_device_icon_j: the stand-in
 * media server announces no icons, so the app shows its own.
 */
@Implements(value = tm_device_icon_j.class, isInAndroidSdk = false)
public class ShadowDeviceIcon
{
  @Implementation
  protected static int tm_get_device_icon_count_jni(int context, tm_int32_class_j count)
  {
    count.Value = 0;
    return 0;
  }

  @Implementation
  protected static int tm_get_device_icon_info_jni(int context, int index, tm_int32_class_j width,
                                                   tm_int32_class_j height, tm_string_class_j mimeType,
                                                   tm_string_class_j uri)
  {
    return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
  }
}
