/*
 * Stand-in for HMS's task failure listener (Huawei hmf tasks, not served by any registry).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
