/*
 * Handles two message kinds on the timeout thread: cookie messages that AsyncQueryTask posts after
 * each subtask's timeout, and self-posted checks with what -1. A cookie message fails its request
 * if pendingRequests still holds the entry, records activity, and starts the check cycle once.
 * Each check either reposts itself or, after timeoutMillis without activity, quits the looper and
 * clears the service's thread and handler so ensureTimeoutThread builds new ones.
 */
package com.lanretro.starmobile.beryllium;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

/** @exclude */
final class TimeoutHandler extends Handler
{
	private BerylliumImpl service = null;
	private long timeoutMillis = 15000;
	private boolean timeoutScheduled = false;

	public TimeoutHandler(BerylliumImpl service, Looper looper)
	{
		super(looper);
		this.service = service;
	}

	private void scheduleCheck(long millis)
	{
		Message msg = this.obtainMessage();
		msg.what = -1;
		this.sendMessageDelayed(msg, millis);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (timeoutScheduled && msg.what == -1) // To check the lastActive time of handler
		{
			Date now = new Date();
			if ((now.getTime() - service.lastActivity.getTime()) > timeoutMillis) // timeout, kill timer and handler
			{
				if (service.timeoutThread != null)
				{
					this.getLooper().quit();
					service.timeoutHandler = null;
					service.timeoutThread = null;
				}
			}
			else //not timeout, delay another timeout period
			{
				this.scheduleCheck(timeoutMillis);
			}
		}
		else // Handles timeout of each subtask
		{
			int cookie = msg.what;
			Object[] toFail = (Object[]) msg.obj;
			FileReputationTaskImpl task = (FileReputationTaskImpl) toFail[1];
			/* Stretch the thread timeout 15 seconds after request timeout */
			this.timeoutMillis = task.getFileReputationInput().getTimeout() + 15000;
			try
			{
				this.service.writeLock.lock();
				// The entry is removed under writeLock, so only one of success, failure and
				// timeout notifies.
				if (service.pendingRequests.get(cookie) != null) {
	                if (!((Boolean) service.pendingRequests.get(cookie)).booleanValue()) {
	                    service.pendingRequests.remove(cookie);
	                    task.removeTasks(service.taskManager);
	                    ((FileReputationCallback) toFail[0]).onFailure(task,
	                            new BerylliumException("Beryllium timeout.", 4));
	                }
				}
			}
			finally
			{
				this.service.writeLock.unlock();
			}
			service.lastActivity = new Date();
			if (!timeoutScheduled)
			{
				timeoutScheduled = true;
				this.scheduleCheck(timeoutMillis);
			}
		}
	}
}
