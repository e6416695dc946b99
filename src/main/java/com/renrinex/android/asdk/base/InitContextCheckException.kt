/*
 * Carries a message supplied by the caller from an init context check, with no cause.
 */
package com.renrinex.android.asdk.base

class InitContextCheckException(private val errorMessage: String)
    : ASDKException(errorMessage)
