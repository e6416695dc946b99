/*
 * Returns true only for a non-null OpenInfo whose four string fields are non-empty and whose
 * expires is nonzero.
 */
package com.renrinex.android.asdk.core.net.entity

/**
 * A null receiver yields false; any nonzero expires, even a negative one, passes.
 */
fun OpenInfo?.checkLegal(): Boolean =
    this != null &&
            !this.openId.isNullOrEmpty() &&
            !this.accessToken.isNullOrEmpty() &&
            !this.refreshToken.isNullOrEmpty() &&
            !this.unionId.isNullOrEmpty() &&
            this.expires != 0
