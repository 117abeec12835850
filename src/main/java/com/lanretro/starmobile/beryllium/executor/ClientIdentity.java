/*
 * Keeps the client's identity, backed by a shared property bag and by app preferences. getClientId
 * reads a hex id from preferences the first time it is needed. If none is saved, it generates one
 * and saves it, then caches the decoded bytes for every later call. Property 4 holds the CAT
 * bytes: set checks their length, saves their hex under the "CAT" preference, and removes that
 * preference when the value is cleared. Setting property 5 also hands the value to FormatVersions
 * as its minimum format version.
 */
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

public final class ClientIdentity
{
  private Context appContext = null;
  /**
   * Decoded client id; once set, getClientId returns it without touching preferences.
   */
  private byte[] clientIdBytes = null;
  /**
   * Hex CAT string, or null; filled by loadCat and set, and read first by getCat.
   */
  private String mCat = null;
  private DefaultPropertyBag store;
  
  public ClientIdentity(Context context, DefaultPropertyBag store)
  {
    this.appContext = context;
    this.store = store;
    store.set(6, 1);
  }
  
  // Stores and returns the hex form of the CAT property; with none, returns the stored preference
  private String readStoredValue(int key, String preferenceKey)
  {
    // The CAT property wins, so setting a new non-null CAT replaces one already saved.
    String stored = PreferenceStore.getString(this.appContext, preferenceKey, null);
    Object cat = this.store.get(4);
    String value = stored;
    if (cat != null)
    {
      value = FileUtils.toHex((byte[])cat);
      PreferenceStore.put(this.appContext, preferenceKey, value);
    }
    return value;
  }
  
  /**
   * Drops dashes, colons, semicolons and spaces, so a 36-character UUID string with four dashes
   * becomes 32 characters.
   */
  private static String stripSeparators(String text)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if ((c != '-') && (c != ':') && (c != ';') && (c != ' ')) {
        builder.append(c);
      }
    }
    return builder.toString();
  }
  
  public final Object get(int key)
  {
    return this.store.get(key);
  }
  
  public final void loadCat()
  {
    this.mCat = PreferenceStore.getString(this.appContext, "CAT", null);
  }
  
  public final void set(int key, Object value)
  {
    // Only a non-null CAT is length-checked; null passes and clears the saved preference below.
    if ((key == 4) && (value != null))
    {
      if (((byte[])value).length != 64) {
        throw new IllegalArgumentException("Illegal CAT value - " + FileUtils.toHex((byte[])value));
      }
    }
    else if (key == 5)
    {
      // Ensures FormatVersions has a context and its saved versions loaded before the minimum
      // changes; the value must be an Integer or the cast throws.
      FormatVersions.getInstance(this.appContext);
      FormatVersions.setMinVersion((Integer)value);
    }
    // The bag is updated before the CAT branch below reads the value back from it.
    this.store.set(key, value);
    if (key == 4) {
      if (this.store.get(key) != null)
      {
        // readStoredValue now sees the new bytes and overwrites the "CAT" preference with their
        // hex.
        this.mCat = readStoredValue(4, "CAT");
      }
      else
      {
        this.mCat = null;
        SharedPreferences preferences = PreferenceStore.getPreferences(this.appContext);
        // The key is removed, and the removal committed synchronously, only if it exists.
        if (preferences.contains("CAT"))
        {
          SharedPreferences.Editor editor = preferences.edit();
          editor.remove("CAT");
          editor.commit();
        }
      }
    }
  }
  
  public final byte[] getClientId()
  {
    byte[] clientId;
    if (this.clientIdBytes != null)
    {
      clientId = this.clientIdBytes;
    }
    else
    {
      String hex = PreferenceStore.getString(this.appContext, "BERYLLIUM_GUID", null);
      if (hex == null)
      {
        // On first use a new id is generated and saved, so later runs reuse the same id.
        hex = generateClientId(this.appContext);
        PreferenceStore.put(this.appContext, "BERYLLIUM_GUID", hex);
      }
      if (hex != null) {
        this.clientIdBytes = FileUtils.hexToBytes(hex);
      }
      // A missing or empty decoded id fails with a BerylliumException of code 4.
      if ((this.clientIdBytes == null) || (this.clientIdBytes.length == 0)) {
        throw new BerylliumException("No valid client id found", 4);
      }
      clientId = this.clientIdBytes;
    }
    return clientId;
  }
  
  public final String getCat()
  {
    String cat;
    if (this.mCat != null) {
      cat = this.mCat;
    } else {
      // The fallback result is not stored in mCat, so each call repeats the lookup until loadCat
      // or set fills it.
      cat = readStoredValue(4, "CAT");
    }
    return cat;
  }
  
  private String generateClientId(Context context)
  {
    String clientId = "";
    String result;
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // With a device id the result is the SHA-1 hex digest of it followed by a random UUID;
      // without one it is a random UUID alone.
      if ((telephonyManager != null) && (telephonyManager.getDeviceId() != null))
      {
        String deviceId = telephonyManager.getDeviceId();
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(deviceId.getBytes());
        clientId = FileUtils.toHex(digest.digest()) + UUID.randomUUID();
      }
      else
      {
        clientId = UUID.randomUUID().toString();
      }
      result = stripSeparators(clientId);
    }
    catch (NoSuchAlgorithmException e)
    {
      // Only getInstance can throw here, before clientId changes, so the empty string is returned.
      Log.w("Beryllium", "failed to generate client id: " + e.getMessage());
      result = clientId;
    }
    return result;
  }
}
