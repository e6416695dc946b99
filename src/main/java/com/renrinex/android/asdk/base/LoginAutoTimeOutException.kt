package com.renrinex.android.asdk.base

/**
 * The automatic login gave up after its own time limit.
 */
class LoginAutoTimeOutException
    : ASDKException("login auto timeout")
