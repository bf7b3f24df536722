package org.brirelia.activities.event.search.map.runnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background threads: a cached pool for independent jobs and one thread for
 * jobs that must run in order.
 */
public class ExecutorServiceUtil {

    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    public static ExecutorService getCachedThreadPoolService() {
        return CACHED;
    }

    public static ExecutorService getSingleThreadPoolService() {
        return SINGLE;
    }
}
