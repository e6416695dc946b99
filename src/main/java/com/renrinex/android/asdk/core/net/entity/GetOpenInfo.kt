package com.renrinex.android.asdk.core.net.entity

/**
 * Legal only when non-null, all four ids non-empty, and expires nonzero.
 */
fun checkLegal(info: OpenInfo?): Boolean =
    info != null &&
            !info.openId.isNullOrEmpty() &&
            !info.accessToken.isNullOrEmpty() &&
            !info.refreshToken.isNullOrEmpty() &&
            !info.unionId.isNullOrEmpty() &&
            info.expires != 0
