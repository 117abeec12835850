package com.lanretro.starmobile.beryllium;

/** @exclude */
final class ResultFuture
{
	private boolean done = false;
	private Object value = null;

	ResultFuture(BerylliumImpl service)
	{
	}

	public final synchronized void complete(Object result)
	{
		if (!this.done)
		{
			this.done = true;
			this.value = result;
		}
	}

	public final synchronized boolean isDone()
	{
		return this.done;
	}

	// assuming the caller has done isDone() and got true
	public final Object getResult()
	{
		return this.value;
	}
}
