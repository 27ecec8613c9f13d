package eu.jalnovan.mobile.c.scheduling;

import android.os.Handler;

public final class TaskScheduler
{
	private static final TaskScheduler instance = new TaskScheduler();
	private static final Handler handler = new Handler();

	private TaskScheduler() { }

	public static synchronized TaskScheduler getInstance()
	{
		return instance;
	}

	/**
	 * Posts the task to run at its due time; tasks already overdue are dropped.
	 */
	public synchronized void schedule(DelayedTask task)
	{
		long timeToRun = task.getDueTime() - System.currentTimeMillis();

		// A due time at or before now gives zero or less, and that task is never run.
		if(timeToRun > 0)
			handler.postDelayed(TaskRunnable.create(task), timeToRun);
	}
}
