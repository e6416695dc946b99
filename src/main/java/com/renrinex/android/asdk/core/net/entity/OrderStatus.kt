/*
 * Names the integer order-status codes 0 through 4 as compile-time constants.
 */
package com.renrinex.android.asdk.core.net.entity

object OrderStatus {
    const val Default = 0
    const val ToPaid = 1
    const val Paying = 2
    const val PayFailed = 3
    const val PaySuccess = 4
}
