/*
 * Raised when the SDK is not initialized; if the reason is omitted, the message ends in "reason:
 * ".
 */
package com.renrinex.android.asdk.base

class ASDKNotInitializedException(private val reason: String = "")
    : ASDKException("ASDK not initialized. reason: $reason")
