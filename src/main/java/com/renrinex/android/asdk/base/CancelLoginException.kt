/*
 * Login was cancelled; the reason is kept only in the message, not in a field.
 */
package com.renrinex.android.asdk.base

class CancelLoginException(reason: String)
    : ASDKException("login cancel, reason: $reason")
