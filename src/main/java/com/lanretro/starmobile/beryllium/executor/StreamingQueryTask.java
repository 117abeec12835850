package com.lanretro.starmobile.beryllium.executor;

import android.os.Process;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileInfo;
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
  private String taskName;
  private ReputationClient client;
  private FileReputationInput input;
  private FileReputationStreamer streamer;
  
  StreamingQueryTask(ReputationClient client, FileReputationInput input, StreamingFileReputationCallback callback, FileReputationStreamer streamer, String taskName)
  {
    this.client = client;
    this.input = input;
    this.callback = callback;
    this.streamer = streamer;
    this.taskName = taskName;
  }
  
  public final Object call()
  {
    // Positive values lower the thread's priority, so this query runs below the default priority.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);
    int i = 0;
    try
    {
      FileReputationResult result = this.client.query(this.input, true);
      // Results are matched to files by index, so the reputation list must follow the file list's
      // order and length. An exception thrown here sends the files from the i-th on to onFailure.
      for (; i < this.input.getFileInfos().size(); i++) {
        this.callback.onSuccess(this.streamer, this.input.getFileInfos().get(i), result.getFileReputations().get(i));
      }
    }
    catch (Exception e)
    {
      BerylliumException failure;
      // Other exception types are wrapped with code 4, so callbacks always receive a
      // BerylliumException.
      if ((e instanceof BerylliumException)) {
        failure = (BerylliumException)e;
      } else {
        failure = new BerylliumException(e, 4);
      }
      Iterator<FileInfo> iterator = this.input.getFileInfos().subList(i, this.input.getFileInfos().size()).iterator();
      while (iterator.hasNext())
      {
        FileInfo fileInfo = iterator.next();
        this.callback.onFailure(this.streamer, fileInfo, failure);
      }
    }
    finally
    {
      // Runs on success and failure alike, so the task name is always released.
      this.client.taskManager.removeTask(this.taskName);
      // If an executor lookup throws, the exception is ignored and the query flag stays as it was.
      try
      {
        // Queries may run again once no work is pending
        if ((this.client.queryExecutor.getExecutor().getQueue().isEmpty()) && (this.client.taskManager.getExecutor().getQueue().isEmpty())) {
          RetryPolicy.setAllowQuery(true);
        }
      }
      catch (BerylliumException ignored) {}
    }
    return null;
  }
}
