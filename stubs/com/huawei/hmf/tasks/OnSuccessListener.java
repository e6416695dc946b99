/*
 * Stand-in for HMS's task success listener (Huawei hmf tasks, not served by any registry).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
