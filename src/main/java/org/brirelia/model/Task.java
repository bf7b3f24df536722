package org.brirelia.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work that runs off the UI thread: execute() hands run() to a background thread, and run()
 * reports through onResult on that same thread, so callers post to the UI themselves.
 */
public abstract class Task<T> implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Future<?> future;

    @Override
    public abstract void run();

    protected abstract void onResult(T result);

    public void execute() {
        future = EXECUTOR.submit(this);
    }

    /**
     * Drops the task if it has not started yet and interrupts it if it runs.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
