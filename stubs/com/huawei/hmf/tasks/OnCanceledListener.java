/*
 * Stand-in for HMS's task cancel listener (Huawei hmf tasks, not served by any registry).
 */
package com.huawei.hmf.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
