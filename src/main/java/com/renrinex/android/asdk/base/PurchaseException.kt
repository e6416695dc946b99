/*
 * Open base for purchase errors; its one-argument constructor leaves the cause null.
 */
package com.renrinex.android.asdk.base

open class PurchaseException(message: String?, cause: Throwable?)
    : ASDKException(message, cause) {
    constructor(message: String?): this(message, null)
}
