/*
 * A singleton, so every throw reuses one instance and the stack trace recorded when it was
 * created.
 */
package com.renrinex.android.asdk.base

object CloseChannelSelectDialogException
    : ASDKException("WebPay channel, close select dialog.")
