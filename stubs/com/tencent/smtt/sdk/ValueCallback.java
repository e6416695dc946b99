/*
 * Stand-in for the X5/TBS web view's ValueCallback (Tencent TBS SDK, not served by any registry):
 * receives the result of an asynchronous web view call.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
