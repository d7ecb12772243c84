package app.audio;

import java.util.concurrent.Callable;

/**
 * A pool task whose run does one step. call gives the pool thread the task's name and priority,
 * then repeats run until the thread is interrupted, and the state turns from RUNNING to STOPPED.
 */
public abstract class NamedTask implements Callable<Void> {
	/**
	 * getClass gives the concrete subclass, so the default name is that of the actual task.
	 */
	private String name = getClass().getSimpleName();
	private int priority = Thread.NORM_PRIORITY;
	private volatile RunState state = RunState.RUNNING;

	public abstract void run();

	@Override
	public final Void call() {
		final Thread thread = Thread.currentThread();
		thread.setName(name);
		thread.setPriority(priority);
		// isInterrupted does not clear the flag, which is only checked between calls. run must
		// return regularly. A run that swallows InterruptedException clears the flag and keeps the
		// loop going.
		while (!thread.isInterrupted()) {
			run();
		}
		// If run throws, this line is not reached and the state stays RUNNING.
		state = RunState.STOPPED;
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public RunState getState() {
		return state;
	}
}
