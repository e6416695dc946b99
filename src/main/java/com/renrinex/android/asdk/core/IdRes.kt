/*
 * Gives Java thirteen generated R.id values as plain static fields through @JvmField, so callers
 * write IdRes.icon rather than going through the object's instance getter; the names keep their
 * mix of camel and snake case.
 */
package com.renrinex.android.asdk.core

/**
 * View ids of the SDK's layouts, for code outside this package.
 */
object IdRes {
    @JvmField val icon = R.id.icon
    @JvmField val name = R.id.name
    @JvmField val root = R.id.root
    @JvmField val progress_bar = R.id.progress_bar
    @JvmField val toolbar = R.id.toolbar
    @JvmField val web_view = R.id.web_view
    @JvmField val close_button = R.id.close_button
    @JvmField val loginMethodList = R.id.login_method_list
    @JvmField val findAccountText = R.id.find_account_text
    @JvmField val findAccountContainer = R.id.find_account_container
    @JvmField val login_methods_icon = R.id.login_methods_icon
    @JvmField val login_methods_text = R.id.login_methods_text
    @JvmField val huawei_id_auth_button = R.id.huawei_id_auth_button
}
