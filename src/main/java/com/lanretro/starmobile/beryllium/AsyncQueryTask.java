/*
 * Runs one subtask of an asynchronous reputation request on the TaskManager's executor. It first
 * posts a delayed timeout message, keyed by the request cookie, to the service's TimeoutHandler.
 * It then queries the sub-input, stores the result and marks its subtask done. When every subtask
 * is done, or when its own query fails, it reports through the callback, but only if the cookie is
 * still in pendingRequests. Because the entry is removed under the write lock, at most one of
 * success, failure or timeout notifies.
 */
package com.lanretro.starmobile.beryllium;

import android.os.Message;

import com.lanretro.starmobile.beryllium.executor.RetryPolicy;

import java.util.concurrent.Callable;

/** @exclude */
final class AsyncQueryTask implements Callable
{
	private BerylliumImpl service = null;

	private FileReputationCallback callback = null;

	private FileReputationTaskImpl task = null;

	private FileReputationInput input = null;

	private int cookie = 0;

	private FileReputationInput subInput = null;

	private String subtaskName = null;

	AsyncQueryTask(BerylliumImpl service, FileReputationCallback callback,
			FileReputationTaskImpl task, FileReputationInput input, int cookie,
			FileReputationInput subInput, String subtaskName)
	{
		super();
		this.service = service;
		this.callback = callback;
		this.task = task;
		this.input = input;
		this.cookie = cookie;
		this.subInput = subInput;
		this.subtaskName = subtaskName;
	}

	@Override
	public final Object call()
	{
		// Runs one step below background priority (10 + 1), so the query yields to foreground
		// work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
				+ android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
		// Register the timeout callback for this request on the timeout handler
		this.service.ensureTimeoutThread();
		long timeout = this.input.getTimeout();
		// Handler delays are added to the current uptime, so Long.MAX_VALUE would overflow;
		// halving it, and mapping zero or negative timeouts to MAX_VALUE / 2, means effectively no
		// timeout.
		if (timeout == Long.MAX_VALUE)
		{
			timeout = timeout / 2;
		}
		else if (timeout <= 0)
		{
			timeout = Long.MAX_VALUE / 2;
		}
		Message msg = new Message();
		msg.obj = new Object[]
		{ this.callback, this.task };
		// TimeoutHandler unpacks what as the cookie and obj as callback and task; cookies start at
		// 1, so they never equal its -1 check message.
		msg.what = this.cookie;
		this.service.timeoutHandler.sendMessageDelayed(msg, timeout);
		try
		{
			FileReputationResult result = this.service.queryEngine.query(
					this.subInput, true);
			
			this.task.removeTasks(this.service.taskManager);
			// The result is stored before the flag, so a subtask that sees every flag set finds
			// every result.
			this.task.putResult(this.subtaskName, result);
			this.task.markDone(this.subtaskName, true);
			if (this.task.isAllDone())
			{
				try
				{
					this.service.writeLock.lock();
					// A missing entry means the request was cancelled, timed out or already
					// reported.
					if (this.service.pendingRequests.get(this.cookie) != null)
					{
						if (!((Boolean) this.service.pendingRequests
								.get(this.cookie)).booleanValue())
						{
							this.service.pendingRequests.remove(this.cookie);
							this.task.notifyCallback(this.callback);
						}
					}
				}
				finally
				{
					this.service.writeLock.unlock();
				}
			}
		}
		catch (Exception e)
		{
			final BerylliumException bex = (e instanceof BerylliumException) ? (BerylliumException) e
					: new BerylliumException(e,
							4);
			this.task.markDone(this.subtaskName, true);
			try
			{
				this.service.writeLock.lock();
				// Any failure fails the whole request: the first failing subtask to find the
				// cookie removes it and calls onFailure, and later subtasks then skip
				// notification.
				if (this.service.pendingRequests.get(this.cookie) != null)
				{
					if (!((Boolean) this.service.pendingRequests
							.get(this.cookie)).booleanValue())
					{
						this.service.pendingRequests.remove(this.cookie);
						this.task.removeTasks(this.service.taskManager);
						this.callback.onFailure(this.task, bex);
					}
				}
			}
			finally
			{
				this.service.writeLock.unlock();
			}
		}
		finally
		{
			try
			{
				// Once no subtasks wait in the executor queue, queries are allowed again through
				// RetryPolicy; a BerylliumException here is swallowed so it cannot replace the
				// outcome already delivered.
				if (this.service.taskManager.getExecutor().getQueue().isEmpty())
					RetryPolicy.setAllowQuery(true);
			}
			catch (BerylliumException be)
			{
			}
		}
		return null;
	}
}
