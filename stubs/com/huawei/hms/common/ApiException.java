/*
 * Stand-in for HMS's API exception (Huawei HMS common, not served by any registry): a failure with
 * an HMS status code.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    protected final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
