/*
 * Describes one login option decoded from serialized data, with type matched against the companion
 * constants; the companion also builds a fixed two-entry browser list and checks LoginManager's
 * current methods.
 */
package com.renrinex.android.asdk.core.net.entity

import com.renrinex.android.asdk.core.login.LoginManager
import kotlinx.serialization.Serializable

@Serializable
data class LoginMethod(
    var type: Int = 0,//1: asdk webview; 2: local browser; 3: app; 4: huawei login
    val url: String = "",
    val package_name: String = "",
    val icon: String = "",
    val title: String = "",
    val version_code: Long = 0,
    val method_id: String = ""
) {
    /**
     * True only when type is 4; type is a var, so this can change after construction.
     */
    fun isHuaWeiLogin(): Boolean {
        return type == TYPE_HUAWEI
    }

    companion object {
        val TYPE_WEBVIEW = 1
        val TYPE_LOCAL_BROWSER = 2
        val TYPE_APP = 3
        val TYPE_HUAWEI = 4
        /**
         * Builds a new list on every call, so callers may change it freely; both entries share one
         * URL and version code, differing in icon, title and method_id.
         */
        fun getLocalLoginMethodList(): ArrayList<LoginMethod> {
            return ArrayList<LoginMethod>().apply {
                add(
                    LoginMethod(
                        TYPE_LOCAL_BROWSER,
                        "https://login.sdk-platform.example/login",
                        "",
                        "https://static.image-cdn.example/pics/a17e009c_s2uufwhLd1w.png",
                        "Google",
                        1011247,
                        method_id = "google"
                    )
                )
                add(
                    LoginMethod(
                        TYPE_LOCAL_BROWSER,
                        "https://login.sdk-platform.example/login",
                        "",
                        "https://static.image-cdn.example/pics/a17e009c_dZkYdGlPAjN.png",
                        "VK",
                        1011247,
                        method_id = "vk"
                    )
                )
            }
        }

        /**
         * False for an empty list, or for two or more methods even if one is type 4.
         */
        fun isOnlyHuaWeiLogin(): Boolean {
            val list = LoginManager.getLoginMethods()
            return list.size == 1 && list[0].isHuaWeiLogin()
        }
    }
}
