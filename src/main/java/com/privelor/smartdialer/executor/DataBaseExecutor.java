/*
 * Runs background tasks, used here for database work, on one static pool of five threads that
 * every caller shares until shutdown.
 */
package com.privelor.smartdialer.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseExecutor {
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    public static void addTask(Runnable task) {
        executorService.submit(task);
    }

    public static void shutdown() {
        executorService.shutdown();
    }
}
