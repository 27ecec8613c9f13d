/*
 * Wraps a delayed task as a Runnable that, when run, calls the task's callback with the task's own
 * key.
 */
package eu.jalnovan.mobile.c.scheduling;

final class TaskRunnable implements Runnable
{
	private final DelayedTask task;

	private TaskRunnable(DelayedTask task)
	{
		this.task = task;
	}

	public static Runnable create(DelayedTask task)
	{
		return new TaskRunnable(task);
	}

	@Override
	public void run()
	{
		this.task.getCallback().onDue(this.task.getKey());
	}
}
