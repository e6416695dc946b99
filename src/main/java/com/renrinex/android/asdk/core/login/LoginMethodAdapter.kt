/*
 * Lists the available login methods in a RecyclerView and starts a login when a row is tapped.
 * Each row shows either an icon and a title, or the Huawei auth button for Huawei methods. A tap
 * stores the method in LoginManager.pendingCache under loginId and reports a click event. It then
 * picks a login task by method type, records that task in the login state and as the current task,
 * and starts it. Finally the hosting activity is closed unless the method is a Huawei login.
 * mMethodList and loginId are read at bind time, so they must be set before the list is shown.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.login.task.buff.DialogLoginTask
import com.renrinex.android.asdk.core.login.task.hwlogin.HwLoginTask
import com.renrinex.android.asdk.core.login.task.webview.WebViewLoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import java.text.SimpleDateFormat
import java.util.Date

class LoginMethodAdapter(val activity: Context) : RecyclerView.Adapter<LoginMethodAdapter.LoginMethodViewHolder>() {
    var mMethodList = ArrayList<LoginMethod>()
    var loginId: String = ""

    override fun getItemCount(): Int {
        return mMethodList.size
    }

    override fun onBindViewHolder(holder: LoginMethodViewHolder, position: Int) {
        // A position past the end of the list leaves the holder showing whatever it was last bound
        // to.
        if (mMethodList.size > position) {
            val item = mMethodList[position]
            holder.bind(item, loginId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginMethodViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(LayoutIds.login_method_item, parent, false)
        return LoginMethodViewHolder(view)
    }

    class LoginMethodViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var iconView: ImageView
        var titleView: TextView
        var huaweiAuthButton: View

        init {
            iconView = itemView.findViewById(IdRes.login_methods_icon)
            titleView = itemView.findViewById(IdRes.login_methods_text)
            huaweiAuthButton = itemView.findViewById(IdRes.huawei_id_auth_button)
        }

        fun bind(loginMethod: LoginMethod, loginId: String) {
            // Rows are recycled, so both branches set all three views' visibility; otherwise a
            // reused row could keep the previous method's layout.
            if (loginMethod.isHuaWeiLogin()) {
                iconView.visibility = View.GONE
                titleView.visibility = View.GONE
                huaweiAuthButton.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                huaweiAuthButton.visibility = View.GONE
                titleView.text = loginMethod.title
                // Loading through the application context ties the image request to the app's
                // lifecycle rather than to this screen.
                Glide.with(ASDKManager.app).load(loginMethod.icon).into(iconView)
            }
            // The listener is replaced on every bind, so it always uses this row's current method
            // and loginId.
            rootView.setOnClickListener {
                val loginListener = LoginActivity.listener
                // With no listener, no task is started, but a non-Huawei tap still closes the
                // activity below.
                if (loginListener != null) {
                    // Requires the row to be hosted by LoginActivity; any other context fails this
                    // cast.
                    val activity = rootView.context as LoginActivity
                    LoginManager.pendingCache[loginId] = loginMethod

                    val params = mutableMapOf<String, String>()
                    params["package_name"] = ASDKManager.app.packageName
                    params["login_id"] = loginId
                    params["login_method_name"] = loginMethod.method_id
                    LoginReporter.reportEvent("login_method_click", params)

                    val listener = LoginListenerProxy(loginListener)
                    // TYPE_APP uses a dialog task and TYPE_HUAWEI the Huawei task; every other
                    // type, webview included, uses the WebView task.
                    val loginTask = if (loginMethod.type == LoginMethod.TYPE_APP) {
                        DialogLoginTask(loginId, loginMethod, listener)
                    } else if (loginMethod.type == LoginMethod.TYPE_HUAWEI) {
                        HwLoginTask(loginId, loginMethod, listener)
                    } else {
                        WebViewLoginTask(loginId, loginMethod, listener)
                    }

                    LoginManager.getLoginStateHolder().state = LoginState.Logging(loginTask)
                    LoginManager.logger.info("start login. ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))}, msg: $loginTask")
                    // LoginStatusObserver reads currentLoginTask on foreground changes, so it is
                    // set before the task is started.
                    LoginManager.currentLoginTask = loginTask
                    loginTask.logActivity(activity)
                }
                // Close the hosting activity, except for Huawei login
                if (rootView.context is Activity && !loginMethod.isHuaWeiLogin()) {
                    (rootView.context as Activity).finish()
                }
            }
            // Routes Huawei button taps through the row's click handler so both follow the same
            // login path.
            huaweiAuthButton.setOnClickListener { rootView.performClick() }
        }
    }
}
