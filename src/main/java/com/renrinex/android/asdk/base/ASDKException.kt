/*
 * Base exception for the SDK; its one-argument constructor leaves the cause null.
 */
package com.renrinex.android.asdk.base

open class ASDKException(message: String?, cause: Throwable?)
    : Exception(message, cause) {
    constructor(message: String?): this(message, null)
}
