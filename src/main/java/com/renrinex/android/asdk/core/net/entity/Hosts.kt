/*
 * Serializable pair of host-string lists; a missing key gives an empty list, an explicit null
 * gives null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Hosts(
    val biz: List<String>? = emptyList(),
    @SerialName("beacon_report")
    val beaconReport: List<String>? = emptyList()
)
