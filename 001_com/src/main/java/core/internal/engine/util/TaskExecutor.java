package core.internal.engine.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared threads for background work; tasks that wait on one another never starve.
 */
public class TaskExecutor {
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static class Holder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
