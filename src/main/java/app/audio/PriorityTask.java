package app.audio;

public abstract class PriorityTask<V> implements Job<V> {
    private int priority = 10;

    /**
     * Sets the current thread's priority for the platform, then runs compute()
     */
    @Override public final V call() throws Exception {
        final OperatingSystem.OsType os = OperatingSystem.currentOs();

        // WIN, UNIX and MAC are handled; any other platform throws before compute() runs.
        switch (os) {
            case WIN:
            case UNIX:
                Thread.currentThread().setPriority(clampPriority(priority));
                break;

            case MAC:
                // On MAC the priority is one lower, e.g. the default 10 becomes 9.
                Thread.currentThread().setPriority(clampPriority(priority - 1));
                break;
            default:
                throw new AssertionError();
        }

        return compute();
    }

    public PlaybackManager getPlatform() {
        return PlaybackManager.getInstance();
    }

    @Override
    public void setThreadPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Limits the priority to the range 1..10
     */
    private int clampPriority(int priority) {
        // Matches the Thread range of 1 to 10, since setPriority rejects values outside it.
        return Math.max(Math.min(priority, 10), 1);
    }
}
