/*
 * Serializable reply holding only a retcode and an errmsg, with no data field.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
class ConfirmRsp(
    val retcode: Int,
    val errmsg: String,
)
