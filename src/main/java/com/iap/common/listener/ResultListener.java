package com.iap.common.listener;

/**
 * Delivers the data of a successful call, or a bare failure signal.
 */
public interface ResultListener {
    void onSuccess(String data);

    void onFailure();
}
