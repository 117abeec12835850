/*
 * Decides whether a failed reputation query may be retried, and blocks all queries after repeated
 * timeouts. Each instance's retryCount starts at 1, and canRetry holds while it is at most 3,
 * giving three tries when incrementRetry follows each one. allowQuery and timeoutCount are static
 * and shared, and are changed under the class lock. split halves an input's file list into two
 * smaller queries.
 */
package com.lanretro.starmobile.beryllium.executor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationInputImpl;
import org.apache.http.conn.ConnectTimeoutException;
import com.lanretro.starmobile.beryllium.common.core.platform.device.NetworkStatus;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class RetryPolicy
{
  private static int maxRetries = 3;
  private static int maxTimeouts = 3;
  private static int timeoutCount = 0;
  private static boolean allowQuery = true;
  private int retryCount = 1;
  
  public static List<FileReputationInput> split(FileReputationInput input)
  {
    int size = input.getFileInfos().size();
    List<FileReputationInput> halves = new ArrayList<FileReputationInput>();
    // A single file is returned unchanged; otherwise the first half gets size/2 files, so 5 files
    // split 2 and 3, and an empty list yields two empty inputs.
    if (size == 1)
    {
      halves.add(input);
    }
    else
    {
      // subList views are backed by the input's list, so both halves share its storage.
      List firstFiles = input.getFileInfos().subList(0, size / 2);
      List secondFiles = input.getFileInfos().subList(size / 2, size);
      FileReputationInput first = new FileReputationInputImpl();
      first.setFileInfos(firstFiles);
      first.setTimeout(input.getTimeout());
      halves.add(first);
      FileReputationInput second = new FileReputationInputImpl();
      second.setFileInfos(secondFiles);
      second.setTimeout(input.getTimeout());
      halves.add(second);
    }
    return halves;
  }
  
  public static synchronized void setAllowQuery(boolean allow)
  {
    allowQuery = allow;
    // When blocked, a single further timeout keeps queries blocked
    timeoutCount = allow ? 0 : maxTimeouts - 1;
  }
  
  public static boolean isNetworkConnected(Context context)
  {
    boolean connected = false;
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
        connected = true;
      }
    }
    catch (SecurityException e)
    {
      // If reading the active network is refused, it falls back to whether mobile data or Wi-Fi is
      // switched on.
      if ((NetworkStatus.isMobileOn(context)) || (NetworkStatus.isWifiOn(context))) {
        connected = true;
      }
    }
    return connected;
  }
  
  public static synchronized boolean isAllowQuery()
  {
    return allowQuery;
  }
  
  private static synchronized boolean registerTimeout()
  {
    timeoutCount++;
    return timeoutCount >= maxTimeouts;
  }
  
  public final boolean canRetry()
  {
    return this.retryCount <= maxRetries;
  }
  
  public final void incrementRetry()
  {
    this.retryCount++;
  }
  
  public final boolean isRetryableError(Exception e)
  {
    boolean retryable;
    // Permission-denied socket errors and unknown hosts are not retried; every other exception is
    // retryable, and timeouts are also counted toward blocking queries.
    if (((e instanceof SocketException)) && (e.getMessage() != null) && (e.getMessage().contains("Permission denied")))
    {
      retryable = false;
    }
    else if ((e instanceof UnknownHostException))
    {
      retryable = false;
    }
    else
    {
      if (((e instanceof ConnectTimeoutException)) || ((e instanceof SocketTimeoutException)))
      {
        // After setAllowQuery(true) resets the count to 0, the third timeout brings it to 3 and
        // blocks queries.
        if (registerTimeout()) {
          setAllowQuery(false);
        }
      }
      retryable = true;
    }
    return retryable;
  }
  
  public final void resetRetry()
  {
    // Sets the count to 3, leaving one more try: after the next incrementRetry it is 4 and
    // canRetry is false.
    this.retryCount = maxRetries;
  }
}
