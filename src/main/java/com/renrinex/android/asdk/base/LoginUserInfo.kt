/*
 * Public login result that combines identity values taken from OpenInfo with optional profile
 * fields taken from UserInfo.
 */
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
            return LoginUserInfo(
                open.openId,
                open.accessToken,
                open.unionId,
                user?.name.orEmpty(),
                user?.logo.orEmpty(),
                user?.email.orEmpty(),
                user?.phone.orEmpty()
            )
        }

    }

    /**
     * Lists all seven fields as comma-separated "name: value" pairs.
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
