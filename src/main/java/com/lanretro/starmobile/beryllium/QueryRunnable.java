/*
 * Runs a blocking query on its own thread for getFileReputation and hands the result to the shared
 * ResultFuture, or hands over the failure wrapped as a BerylliumException.
 */
package com.lanretro.starmobile.beryllium;

import java.util.Timer;

/** @exclude */
final class QueryRunnable implements Runnable
{
	private BerylliumImpl service = null;
	private ResultFuture result = null;
	private FileReputationInput input = null;
	private Timer timer = null;

	QueryRunnable(BerylliumImpl service, ResultFuture result,
			FileReputationInput input, Timer timer)
	{
		this.service = service;
		this.result = result;
		this.input = input;
		this.timer = timer;
	}

	@Override
	public final void run()
	{
		try
		{
			this.result.complete(this.service.queryEngine.query(this.input,
					false));
		}
		catch (Exception e)
		{
			BerylliumException be = (e instanceof BerylliumException) ? (BerylliumException) e
					: new BerylliumException(e,
							4);
			this.result.complete(be);
		}
		finally
		{
			// Cancelling stops the pending TimeoutTask; if that task already completed the future,
			// this result was ignored.
			this.timer.cancel();
		}
	}
}
