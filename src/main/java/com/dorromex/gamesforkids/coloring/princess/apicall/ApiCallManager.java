package com.dorromex.gamesforkids.coloring.princess.apicall;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the API calls of one screen. A task counts as running until the listener hands it back
 * through finishTask, or until cancelAllTasks.
 */
public class ApiCallManager {

    private final List<ApiCallTask> mTasks = new ArrayList<>();

    public void executeTask(Request request, ApiCallListener listener) {
        ApiCallTask task = new ApiCallTask(request, listener);
        mTasks.add(task);
        // The pool, so a slow server does not hold back other AsyncTasks of the app.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean hasRunningTask(Class<? extends Request> requestClass) {
        for (ApiCallTask task : mTasks) {
            if (task.getRequest().getClass().equals(requestClass)) {
                return true;
            }
        }
        return false;
    }

    public void finishTask(ApiCallTask task) {
        mTasks.remove(task);
    }

    /**
     * A cancelled task reports nothing to its listener.
     */
    public void cancelAllTasks() {
        for (ApiCallTask task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
    }
}
