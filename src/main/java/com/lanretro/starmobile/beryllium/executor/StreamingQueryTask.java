package com.lanretro.starmobile.beryllium.executor;

import android.os.Process;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileInfoRecord;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationResult;
import com.lanretro.starmobile.beryllium.FileReputationStreamer;
import com.lanretro.starmobile.beryllium.StreamingFileReputationCallback;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Runs one batched reputation query for a streaming caller and reports every file to the callback,
 * one call per file. Always returns null.
 */
final class StreamingQueryTask
  implements Callable
{
  private StreamingFileReputationCallback callback;
  private String cookie;
  private ReputationClient owner;
  private FileReputationInput rec;
  private FileReputationStreamer source;
  
  StreamingQueryTask(ReputationClient paramReputationClient, FileReputationInput paramFileReputationInput, StreamingFileReputationCallback paramStreamingFileReputationCallback, FileReputationStreamer paramFileReputationStreamer, String paramString)
  {
    this.owner = paramReputationClient;
    this.rec = paramFileReputationInput;
    this.callback = paramStreamingFileReputationCallback;
    this.source = paramFileReputationStreamer;
    this.cookie = paramString;
  }
  
  public final Object call()
  {
    // Positive values lower the thread's priority, so this query runs below the default priority.
    Process.setThreadPriority(11);
    long l = System.currentTimeMillis();
    int i = 0;
    try
    {
      FileReputationResult localFileReputationResult = this.owner.query(this.rec, true);
      // Results are matched to files by index, so the reputation list must follow the file list's
      // order and length. An exception thrown here sends the files from the i-th on to onFailure.
      for (; i < this.rec.getFileInfos().size(); i++) {
        this.callback.onSuccess(this.source, (FileInfo)this.rec.getFileInfos().get(i), (FileReputation)localFileReputationResult.getFileReputations().get(i));
      }
    }
    catch (Exception localException)
    {
      BerylliumException localBerylliumException;
      // Other exception types are wrapped with code 4, so callbacks always receive a
      // BerylliumException.
      if ((localException instanceof BerylliumException)) {
        localBerylliumException = (BerylliumException)localException;
      } else {
        localBerylliumException = new BerylliumException(localException, 4);
      }
      Iterator localIterator = this.rec.getFileInfos().subList(i, this.rec.getFileInfos().size()).iterator();
      while (localIterator.hasNext())
      {
        FileInfo localFileInfo = (FileInfo)localIterator.next();
        this.callback.onFailure(this.source, localFileInfo, localBerylliumException);
      }
    }
    finally
    {
      // Runs on success and failure alike, so the cookie is always released.
      this.owner.taskManager.removeTask(this.cookie);
      // If an executor lookup throws, the exception is ignored and the query flag stays as it was.
      try
      {
        // Queries may run again once no work is pending
        if ((this.owner.queryExecutor.getExecutor().getQueue().isEmpty()) && (this.owner.taskManager.getExecutor().getQueue().isEmpty())) {
          RetryPolicy.setAllowQuery(true);
        }
      }
      catch (BerylliumException localBerylliumException1) {}
      Iterator localIterator1 = this.rec.getFileInfos().iterator();
      String str1 = "";
      while (localIterator1.hasNext()) {
        str1 = str1 + ((FileInfoRecord)(FileInfo)localIterator1.next()).getIndex() + ",";
      }
      String str2;
      if (str1.endsWith(",")) {
        str2 = str1.substring(0, -1 + str1.length());
      } else {
        str2 = str1;
      }
      String str3 = "NetworkResponseFileCookie" + str2 + ":" + (System.currentTimeMillis() - l) + " milliseconds";
    }
    return null;
  }
}
