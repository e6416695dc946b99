package com.renrinex.android.asdk.base

/**
 * The login result did not arrive in time.
 */
class LoginTimeOutException
    : ASDKException("login timeout")
