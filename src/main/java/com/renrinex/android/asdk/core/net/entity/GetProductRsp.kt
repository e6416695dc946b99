/*
 * Serializable product lookup response; products maps string keys to Product and is null when the
 * field is absent.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetProductRsp(val retcode: Int, val errmsg: String, val products: Map<String, Product>? = null)
