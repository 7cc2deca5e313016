/*
 * Abstract renderer that a subclass completes by implementing the playback, volume, mute, icon,
 * property and info operations. Native methods carry event reports and enable/disable requests to
 * native code. The Java side keeps only a name, an instance number and an enabled flag, and shows
 * all three together through getLdmrPrivates.
 */
package com.pv.nmc;

public abstract class LDMR2
{
  /**
   * Read by isEnabled; no Java code in this class assigns it.
   */
  private boolean enabledState;
  
  public boolean isEnabled()
  {
    return enabledState;
  }
  
  private String rendererName;
  private int nmcInstance;
  
  /**
   * A null name fails construction with an Error rather than an Exception, so ordinary catch
   * (Exception) blocks will not handle it.
   */
  public LDMR2(String name)
  {
    if (name == null)
      throw new Error("rendererName must be provided.");
    // Assigning under the instance monitor means any thread that later synchronizes on this object
    // sees the name.
    synchronized (this)
    {
      rendererName = name;
    }
  }
  
  /**
   * Builds "name: instance: enabled". For example, a renderer named "tv" with instance 3 that is
   * enabled gives "tv: 3: true".
   */
  public String getLdmrPrivates()
  {
    return rendererName + ": " + nmcInstance + ": " + isEnabled();
  }
  
  public abstract int setPlayinfo(String uri, String metadata);
  
  public abstract String[] getPlayinfo();

  /**
   * The event methods are native, so their bodies run in native code. Calling one reports a change
   * to that code, here the current play info together with an icon index.
   */
  public native void eventPlayinfo(int icon, String uri, String metadata);

  public abstract int setNextPlayinfo(String uri, String metadata);
  
  public abstract String[] getNextPlayinfo();

  public native void eventNextPlayinfo(int icon, String uri, String metadata);

  public abstract String ioctl(String command);
  
  public abstract int play();

  public abstract int stop();
  
  public abstract int setPause(boolean pauseMode);
  
  public abstract int seekTime(long seekTime);
  
  public abstract int seekBytes(long seekPosition);
  
  public abstract long getDurationMs();
  
  public abstract long getPositionMs();
  
  public abstract long getPositionBytes();
  
  public abstract long getContentLength();

  public abstract int getVolumeDb();

  public abstract int setVolumeDb(int volume);

  public abstract int getVolumePercent();

  public abstract int setVolumePercent(int volume);
  
  public abstract int getMinVolumeDb();

  public abstract int getMaxVolumeDb();
  
  public abstract boolean getMute();
  
  public abstract int setMute(boolean mute);

  public native void eventMute(int channel, boolean mute);
  
  public abstract int skipToNext();
  
  public abstract int skipToPrev();

  public abstract int getPlayState();

  public native void eventState(int state);

  public abstract int getIconCount();
  
  public abstract String getIconUrl(int icon);
  
  public abstract int getIconHeight(int icon);
  
  public abstract int getIconWidth(int icon);
  
  public abstract String getIconMimeType(int icon);
  
  public abstract byte[] getIcon(int height, int width);
  
  public abstract String getProperty(String name, int instance);
  
  public abstract int setProperty(String name, int instanceIndex, String value);

  public native void eventBrightness(int receiver, int brightness);

  public native void eventContrast(int receiver, int contrast);

  public native void eventLoudness(int receiver, boolean loudness);

  public native void eventVolume(int receiver, int volumeDb, int volumePercent);

  public native void eventStatus(int serviceId, String status);

  public native void eventAvailableActions(int instanceId, String actions);

  public native void eventAvailableActionsBitfield(int instanceId,
      int actionsBitfield);

  public native void eventDuration(int serviceID, long durationMs);

  public abstract String getProtocolInfo();
  
  public abstract String getDeviceInfo();
  
  public abstract int shutdown();
  
  /**
   * enable and disable run in native code and return an int result; isEnabled reads only the Java
   * field enabledState.
   */
  public native int enable();
  
  public native int disable();
}
