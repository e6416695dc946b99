package com.iap.common.listener;

/**
 * Result of a call answered by the billing page: the data on success, or a code and message.
 */
public interface ResultCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
