package com.lanretro.starmobile.beryllium.executor;

import android.content.Context;

import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;

/**
 * All state is static and shared by the whole process. The instance only guards the one-time load
 * from preferences.
 */
public final class FormatVersions
{
  private static Context appContext = null;
  private static FormatVersions instance = null;
  private static Integer latestQueriedVersion = Integer.valueOf(0);
  private static Integer liveUpdateVersion = Integer.valueOf(0);
  private static Integer minVersion = Integer.valueOf(0);
  
  private FormatVersions() {}
  
  public static boolean isFormatSupported(Integer paramInteger)
  {
    // Supported if at or above the minimum, or at or above both the other versions. With min 5,
    // live update 3 and latest queried 4, version 4 passes and version 2 fails.
    return (paramInteger.intValue() >= minVersion.intValue()) || ((paramInteger.intValue() >= liveUpdateVersion.intValue()) && (paramInteger.intValue() >= latestQueriedVersion.intValue()));
  }
  
  public static void setLatestQueriedVersion(Integer paramInteger)
  {
    // Null is ignored, and the preference is written only when the value changes.
    if ((paramInteger != null) && (!paramInteger.equals(latestQueriedVersion)))
    {
      latestQueriedVersion = paramInteger;
      PreferenceStore.put(appContext, "RepuFormatVersionLatestQueried", paramInteger);
    }
  }
  
  public static void setLiveUpdateVersion(Integer paramInteger)
  {
    if (paramInteger != null)
    {
      liveUpdateVersion = paramInteger;
      PreferenceStore.put(appContext, "RepuFormatVersionByLiveUpdate", paramInteger);
    }
  }
  
  /**
   * Kept in memory only and never saved.
   */
  public static void setMinVersion(Integer paramInteger)
  {
    minVersion = paramInteger;
  }
  
  public static synchronized FormatVersions getInstance(Context paramContext)
  {
    if (instance == null)
    {
      instance = new FormatVersions();
      // Saved versions are loaded only on the first call. The context is replaced on every call.
      liveUpdateVersion = PreferenceStore.getInt(paramContext, "RepuFormatVersionByLiveUpdate", 0);
      latestQueriedVersion = PreferenceStore.getInt(paramContext, "RepuFormatVersionLatestQueried", 0);
    }
    appContext = paramContext;
    return instance;
  }
}
