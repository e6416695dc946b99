/*
 * Takes no arguments and always carries a fixed message about an empty app id.
 */
package com.renrinex.android.asdk.base

class ChannelInitializeException
    : ASDKException("The app_id is empty")
