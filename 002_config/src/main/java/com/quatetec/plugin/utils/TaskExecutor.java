package com.quatetec.plugin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plug-in's background threads.
 */
public class TaskExecutor {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static class Holder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
