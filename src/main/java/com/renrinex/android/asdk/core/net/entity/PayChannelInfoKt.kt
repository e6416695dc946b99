/*
 * Builds a one-line text of a PayChannelInfo for display, with fields joined by commas and no
 * spaces.
 */
@file:JvmName("PayChannelInfoKt")

package com.renrinex.android.asdk.core.net.entity

/**
 * The icon field is left out, and a null initParams shows as "null".
 */
fun PayChannelInfo.string(): String {
    return "id: $id," +
            "name: $name," +
            "desc: $desc," +
            "initParams: $initParams," +
            "className: $className," +
            "verifyStatus: $verifyStatus"
}
