/*
 * Fires once on the Timer of getFileReputation, completing the ResultFuture with a timeout
 * BerylliumException unless QueryRunnable already completed it.
 */
package com.lanretro.starmobile.beryllium;

import java.util.Timer;
import java.util.TimerTask;

/** @exclude */
final class TimeoutTask extends TimerTask
{
	private ResultFuture result = null;
	private Timer timer = null;

	TimeoutTask(BerylliumImpl service, ResultFuture f, Timer timer)
	{
		this.result = f;
		this.timer = timer;
	}

	@Override
	public final void run()
	{
		this.result.complete(new BerylliumException("Beryllium timeout.",
				4));
		this.timer.cancel();
	}
}
