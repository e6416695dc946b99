/*
 * Callback pair for login results, each call tagged with a login id.
 */
package com.renrinex.android.asdk.base

interface LoginListener : ASDKPublic {

    companion object {
        const val LOGIN_ID_UN_ASSIGNED = "Unassigned"
    }

    fun onFailed(id: String, throwable: Throwable)

    fun onSucceed(id: String, userInfo: LoginUserInfo)
}
