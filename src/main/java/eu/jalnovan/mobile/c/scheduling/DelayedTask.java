/*
 * Pairs a callback with a due time in milliseconds and a string key, and the key is handed back to
 * the callback when the task runs.
 */
package eu.jalnovan.mobile.c.scheduling;

/**
 * A callback that is due at a given time, identified by its key.
 */
public final class DelayedTask
{
	private long dueTime;
	private Callback callback;
	private String key;

	public DelayedTask(long dueTime, Callback callback, String key)
	{
		this.dueTime = dueTime;
		this.callback = callback;
		this.key = key;
	}

	public Callback getCallback()
	{
		return this.callback;
	}

	long getDueTime()
	{
		return this.dueTime;
	}

	public String getKey()
	{
		return this.key;
	}

	@Override
	public boolean equals(Object another)
	{
		if(another.getClass() != this.getClass())
			return false;

		// Equality rests on the key alone, so two tasks with different due times or callbacks
		// still compare equal.
		return ((DelayedTask) another).getKey().equals(this.key);
	}

	public interface Callback
	{
		void onDue(String key);
	}
}
