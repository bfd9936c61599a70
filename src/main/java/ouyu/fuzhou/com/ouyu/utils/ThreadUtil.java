/*
 * Runs each submitted task on one shared cached thread pool, which reuses idle threads and starts
 * new ones when none is free.
 */
package ouyu.fuzhou.com.ouyu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
