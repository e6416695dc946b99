/*
 * Login request body for kotlinx serialization; the snake_case property names become the JSON keys
 * unchanged.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class LoginReq(
    val account_id: String,
    val auth_token: String,
    val account_type: Int,
    val ext_data: String,
)
