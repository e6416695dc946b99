/*
 * Generic callback that delivers a value of type T or the error that prevented it.
 */
package com.renrinex.android.asdk.base

interface ValueGetListener<T> : ASDKPublic {
    fun onSucceed(value: T)
    fun onFailed(error: Throwable)
}
