package app.task.core.async;

import core.internal.engine.util.TaskExecutor;

/**
 * Work run once on the shared background pool.
 */
public abstract class BackgroundTask<T> {
    public abstract T doInBackground();

    public void execute() {
        TaskExecutor.getInstance().execute(this::doInBackground);
    }
}
