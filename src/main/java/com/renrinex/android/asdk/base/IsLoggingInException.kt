package com.renrinex.android.asdk.base

/**
 * Carries a null message and no cause.
 */
class IsLoggingInException protected constructor() : ASDKException(null as String?)
