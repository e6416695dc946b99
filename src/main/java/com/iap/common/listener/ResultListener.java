package com.iap.common.listener;

/**
 * Delivers a message result and, separately, a completion signal.
 */
public interface ResultListener {
    void onResult(String msg);

    void onComplete();
}
