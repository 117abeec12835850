package com.lanretro.starmobile.beryllium.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.DefaultPropertyBag;
import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;
import com.lanretro.starmobile.beryllium.signing.FileUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Holds the client id and the CAT. Values live in the property bag and are saved to preferences.
 */
public final class ClientIdentity
{
  private Context appContext = null;
  private byte[] clientIdBytes = null;
  private String mCat = null;
  private DefaultPropertyBag store;
  
  public ClientIdentity(Context paramContext, DefaultPropertyBag paramDefaultPropertyBag)
  {
    this.appContext = paramContext;
    this.store = paramDefaultPropertyBag;
    paramDefaultPropertyBag.set(6, Integer.valueOf(1));
  }
  
  // Stores and returns the hex form of the CAT property; with none, returns the stored preference
  private String readStoredValue(int paramInt, String paramString)
  {
    // The CAT property wins, so setting a new non-null CAT replaces one already saved.
    String str1 = PreferenceStore.getString(this.appContext, paramString, null);
    Object localObject = this.store.get(4);
    String str2 = str1;
    if (localObject != null)
    {
      str2 = FileUtils.toHex((byte[])localObject);
      PreferenceStore.put(this.appContext, paramString, str2);
    }
    return str2;
  }
  
  /**
   * Drops '-', ':', ';' and spaces, e.g. "ab-cd:ef" becomes "abcdef".
   */
  private static String stripSeparators(String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < paramString.length(); i++)
    {
      char c = paramString.charAt(i);
      if ((c != '-') && (c != ':') && (c != ';') && (c != ' ')) {
        localStringBuilder.append(c);
      }
    }
    return localStringBuilder.toString();
  }
  
  public final Object get(int paramInt)
  {
    return this.store.get(paramInt);
  }
  
  public final void loadCat()
  {
    this.mCat = PreferenceStore.getString(this.appContext, "CAT", null);
  }
  
  /**
   * Key 4 accepts only null or a 64-byte array. Key 5 also sets the format minimum version.
   * Clearing key 4 drops the cached CAT and removes the saved preference.
   */
  public final void set(int paramInt, Object paramObject)
  {
    int i;
    if ((paramInt == 4) && (paramObject != null))
    {
      i = ((byte[])paramObject).length;
      if (i != 64) {
        throw new IllegalArgumentException("Illegal CAT value - " + FileUtils.toHex((byte[])paramObject));
      }
    }
    else if (paramInt == 5)
    {
      // Calling getInstance first sets the context and loads the saved versions. A non-Integer
      // value throws here, before the bag is changed.
      FormatVersions.getInstance(this.appContext);
      FormatVersions.setMinVersion((Integer)paramObject);
    }
    this.store.set(paramInt, paramObject);
    if (paramInt == 4) {
      if (this.store.get(paramInt) != null)
      {
        this.mCat = readStoredValue(4, "CAT");
      }
      else
      {
        this.mCat = null;
        SharedPreferences localSharedPreferences = PreferenceStore.getPreferences(this.appContext);
        if (localSharedPreferences.contains("CAT"))
        {
          SharedPreferences.Editor localEditor = localSharedPreferences.edit();
          localEditor.remove("CAT");
          localEditor.commit();
        }
      }
    }
  }
  
  /**
   * Cached after the first success. A new id is generated and saved only when no saved id exists.
   * Throws with code 4 if the hex decodes to nothing.
   */
  public final byte[] getClientId()
  {
    byte[] arrayOfByte;
    if (this.clientIdBytes != null)
    {
      arrayOfByte = this.clientIdBytes;
    }
    else
    {
      String str1 = PreferenceStore.getString(this.appContext, "BERYLLIUM_GUID", null);
      if (str1 == null)
      {
        str1 = generateClientId(this.appContext);
        PreferenceStore.put(this.appContext, "BERYLLIUM_GUID", str1);
        String str2 = "Generated and stored client id hex as: " + str1;
      }
      else
      {
        String str3 = "Load stored client id hex as: " + str1;
      }
      if (str1 != null) {
        this.clientIdBytes = FileUtils.hexToBytes(str1);
      }
      if ((this.clientIdBytes == null) || (this.clientIdBytes.length == 0)) {
        throw new BerylliumException("No valid client id found", 4);
      }
      arrayOfByte = this.clientIdBytes;
    }
    return arrayOfByte;
  }
  
  /**
   * Falls back to the preference or the bag when no CAT is cached, without caching the result.
   */
  public final String getCat()
  {
    String str;
    if (this.mCat != null) {
      str = this.mCat;
    } else {
      str = readStoredValue(4, "CAT");
    }
    return str;
  }
  
  /**
   * With a device id, the result is the SHA1 hex of that id followed by a random UUID. Otherwise
   * it is the UUID alone. Either way, separators are removed.
   */
  private String generateClientId(Context paramContext)
  {
    String str1 = "";
    String str2;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      if ((localTelephonyManager != null) && (localTelephonyManager.getDeviceId() != null))
      {
        String str3 = localTelephonyManager.getDeviceId();
        MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
        localMessageDigest.update(str3.getBytes());
        str1 = FileUtils.toHex(localMessageDigest.digest()) + UUID.randomUUID();
      }
      else
      {
        str1 = UUID.randomUUID().toString();
      }
      str2 = stripSeparators(str1);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      // The SHA1 failure is logged and the value built so far is returned as is.
      String str4 = "failed to generate client id: " + localNoSuchAlgorithmException.getMessage();
      Log.w("Beryllium", str4);
      str2 = str1;
    }
    return str2;
  }
}
