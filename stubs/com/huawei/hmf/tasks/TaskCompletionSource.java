/*
 * Stand-in for HMS's task completion source (Huawei hmf tasks, not served by any registry): the
 * side that ends a Task.
 */
package com.huawei.hmf.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception exception) {
        if (!task.complete(null, exception, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /** Ends the task as cancelled; false when it had already ended. */
    public boolean trySetCanceled() {
        return task.complete(null, null, true);
    }
}
