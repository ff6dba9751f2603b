package com.dorneRa.Helper;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel rather than on the default serial executor.
 */
public class AsyncTaskCompat {

    /**
     * Executes task on AsyncTask.THREAD_POOL_EXECUTOR and returns it.
     */
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
