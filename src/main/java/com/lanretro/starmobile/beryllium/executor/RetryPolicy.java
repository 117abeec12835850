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

/**
 * The retry count belongs to each instance. The timeout counter and the query gate are shared by
 * the whole process.
 */
public final class RetryPolicy
{
  private static int maxRetries = 3;
  private static int maxTimeouts = 3;
  private static int timeoutCount = 0;
  private static boolean allowQuery = true;
  private int retryCount = 1;
  
  /**
   * Halves the file list, giving the extra file to the second half: 5 files become 2 and 3. A
   * single file is returned unchanged. An empty list gives two empty inputs.
   */
  public static List<FileReputationInput> split(FileReputationInput paramFileReputationInput)
  {
    int i = paramFileReputationInput.getFileInfos().size();
    List<FileReputationInput> localObject = new ArrayList<FileReputationInput>();
    if (i == 1)
    {
      localObject.add(paramFileReputationInput);
    }
    else
    {
      // Sub-lists are views of the original list, and each half keeps the original timeout.
      List localList1 = paramFileReputationInput.getFileInfos().subList(0, i / 2);
      List localList2 = paramFileReputationInput.getFileInfos().subList(i / 2, i);
      String str = "Sub1=" + localList1.size() + ", Sub2=" + localList2.size();
      FileReputationInput localFileReputationInput1 = new FileReputationInputImpl();
      localFileReputationInput1.setFileInfos(localList1);
      localFileReputationInput1.setTimeout(paramFileReputationInput.getTimeout());
      localObject.add(localFileReputationInput1);
      FileReputationInput localFileReputationInput2 = new FileReputationInputImpl();
      localFileReputationInput2.setFileInfos(localList2);
      localFileReputationInput2.setTimeout(paramFileReputationInput.getTimeout());
      localObject.add(localFileReputationInput2);
    }
    return localObject;
  }
  
  /**
   * Synchronized with registerTimeout so the flag and counter change together.
   */
  public static synchronized void setAllowQuery(boolean paramBoolean)
  {
    String str = "timeout causes to set allow to query flag " + paramBoolean;
    allowQuery = paramBoolean;
    // When blocked, a single further timeout keeps queries blocked
    timeoutCount = paramBoolean ? 0 : maxTimeouts - 1;
  }
  
  /**
   * If the connectivity check throws SecurityException, the result falls back to whether mobile
   * data or Wi-Fi is on.
   */
  public static boolean isNetworkConnected(Context paramContext)
  {
    boolean bool = false;
    try
    {
      NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
      if ((localNetworkInfo != null) && (localNetworkInfo.isConnectedOrConnecting())) {
        bool = true;
      }
    }
    catch (SecurityException localSecurityException)
    {
      String str = "is mobile on " + NetworkStatus.isMobileOn(paramContext);
      String str1 = "is wifi on " + NetworkStatus.isWifiOn(paramContext);
      if ((NetworkStatus.isMobileOn(paramContext)) || (NetworkStatus.isWifiOn(paramContext))) {
        bool = true;
      }
    }
    return bool;
  }
  
  public static synchronized boolean isAllowQuery()
  {
    boolean bool;
    if (allowQuery) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  /**
   * With maxTimeouts 3, the third consecutive timeout returns true.
   */
  private static synchronized boolean registerTimeout()
  {
    timeoutCount = 1 + timeoutCount;
    String str = "Continues timeout happened " + timeoutCount + " times.";
    return timeoutCount >= maxTimeouts;
  }
  
  /**
   * The count starts at 1, so counts 1, 2 and 3 pass.
   */
  public final boolean canRetry()
  {
    return this.retryCount <= maxRetries;
  }
  
  public final void incrementRetry()
  {
    this.retryCount = (1 + this.retryCount);
  }
  
  /**
   * A "Permission denied" socket error or an unknown host is final. Every other error is
   * retryable. Timeouts are also counted, and reaching the limit closes the query gate.
   */
  public final boolean isRetryableError(Exception paramException)
  {
    String str = "Current retry count=" + this.retryCount;
    boolean bool;
    if (((paramException instanceof SocketException)) && (paramException.getMessage() != null) && (paramException.getMessage().contains("Permission denied")))
    {
      bool = false;
    }
    else if ((paramException instanceof UnknownHostException))
    {
      bool = false;
    }
    else
    {
      if (((paramException instanceof ConnectTimeoutException)) || ((paramException instanceof SocketTimeoutException)))
      {
        boolean bool1 = registerTimeout();
        if (bool1) {
          setAllowQuery(false);
        }
      }
      bool = true;
    }
    return bool;
  }
  
  /**
   * Sets the count to maxRetries rather than 1, so exactly one more canRetry check passes.
   */
  public final void resetRetry()
  {
    this.retryCount = maxRetries;
  }
}
