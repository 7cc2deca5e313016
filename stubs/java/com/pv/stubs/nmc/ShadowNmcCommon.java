package com.pv.stubs.nmc;

import com.pv.nmc.tm_nmc_common_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native layer of libnmc-jni behind tm_nmc_common_j: start and stop of the
 * control point, and the switch for state callbacks (the stand-in server sends none).
 */
@Implements(value = tm_nmc_common_j.class, isInAndroidSdk = false)
public class ShadowNmcCommon
{
  public static boolean running;
  static boolean stateCallbacks;

  @Implementation
  protected static int nativeInit()
  {
    running = true;
    return 0;
  }

  @Implementation
  protected static int nativeExit()
  {
    running = false;
    return 0;
  }

  @Implementation
  protected static void enableStateCallback()
  {
    stateCallbacks = true;
  }

  @Implementation
  protected static void disableStateCallback()
  {
    stateCallbacks = false;
  }
}
