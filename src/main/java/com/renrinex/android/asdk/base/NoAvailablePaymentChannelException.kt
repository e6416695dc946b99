/*
 * Shared singleton raised when no payment channel can be used.
 */
package com.renrinex.android.asdk.base

object NoAvailablePaymentChannelException : ASDKException("No available payment channel")
