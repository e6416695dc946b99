package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo

class LoginUserInfo(
    val openId: String,
    val accessToken: String,
    val unionId: String,
    val name: String,
    val logo: String,
    val email: String,
    val phone: String
) : ASDKPublic {

    companion object {

        @JvmStatic
        fun convertFromOpenInfo(open: OpenInfo, user: UserInfo?): LoginUserInfo {
            val openId = open.openId
            val accessToken = open.accessToken
            val unionId = open.unionId
            val name = user?.name.orEmpty()
            val logo = user?.logo.orEmpty()
            val email = user?.email.orEmpty()
            val phone = user?.phone.orEmpty()

            return LoginUserInfo(openId, accessToken, unionId, name, logo, email, phone)
        }

    }

    /**
     * Fields appear in constructor order, comma-separated and unquoted.
     */
    override fun toString(): String =
        "openId: $openId, " +
                "accessToken: $accessToken, " +
                "unionId: $unionId, " +
                "name: $name, " +
                "logo: $logo, " +
                "email: $email, " +
                "phone: $phone"
}
