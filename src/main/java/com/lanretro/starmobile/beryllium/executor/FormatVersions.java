/*
 * Keeps format-version thresholds in static fields shared by the whole process. getInstance must
 * run first: it loads the live-update and latest-queried versions from preferences once, and
 * stores the context the setters use to save them. isFormatSupported accepts a version at or above
 * the minimum, or at or above both other thresholds.
 */
package com.lanretro.starmobile.beryllium.executor;

import android.content.Context;

import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;

public final class FormatVersions
{
  private static Context appContext = null;
  private static FormatVersions instance = null;
  private static Integer latestQueriedVersion = 0;
  private static Integer liveUpdateVersion = 0;
  private static Integer minVersion = 0;
  
  private FormatVersions() {}
  
  public static boolean isFormatSupported(Integer version)
  {
    // With min 5, live 3 and queried 4, version 4 passes (4 >= 3 and 4 >= 4), and version 2 fails.
    return (version >= minVersion) || ((version >= liveUpdateVersion) && (version >= latestQueriedVersion));
  }
  
  public static void setLatestQueriedVersion(Integer version)
  {
    // Writes only when the value changes, which avoids redundant preference writes.
    if ((version != null) && (!version.equals(latestQueriedVersion)))
    {
      latestQueriedVersion = version;
      PreferenceStore.put(appContext, "RepuFormatVersionLatestQueried", version);
    }
  }
  
  public static void setLiveUpdateVersion(Integer version)
  {
    if (version != null)
    {
      liveUpdateVersion = version;
      PreferenceStore.put(appContext, "RepuFormatVersionByLiveUpdate", version);
    }
  }
  
  public static void setMinVersion(Integer version)
  {
    // The minimum is kept in memory only and starts at 0 each process.
    minVersion = version;
  }
  
  public static synchronized FormatVersions getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new FormatVersions();
      liveUpdateVersion = PreferenceStore.getInt(context, "RepuFormatVersionByLiveUpdate", 0);
      latestQueriedVersion = PreferenceStore.getInt(context, "RepuFormatVersionLatestQueried", 0);
    }
    appContext = context;
    return instance;
  }
}
