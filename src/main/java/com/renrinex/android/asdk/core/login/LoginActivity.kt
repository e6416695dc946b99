/*
 * Shows the login method picker and turns each way of leaving it into a result on the shared
 * static listener. onCreate reads login_id into the static loginId, reports a page-show event and
 * styles the window. initViews fills the method list from LoginManager and turns the text after
 * the first "?" in the find-account prompt into a link to FindAccountActivity. Closing or pressing
 * back reports a CancelLoginException, while a REQUEST_CODE_SIGN_IN result is parsed with
 * AccountAuthManager and then passed to LoginManager.loginWithAuthAccount or reported as a
 * failure. A null listener drops every result silently.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.renrinex.android.asdk.base.CancelLoginException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.ColorIds
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.AppStrings
import com.renrinex.android.asdk.core.log.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : Activity() {
    companion object {
        private val LOGGER = LoggerFactory.getLogger("loginLog|LoginActivityLog|HwLoginTask")
        internal const val REQUEST_CODE_SIGN_IN = 1000
        /**
         * Because listener is static, it is shared by every instance and outlives the activity. It
         * must be set before this screen's callbacks fire, or nothing is delivered.
         */
        var listener: LoginListener? = null
        /**
         * Also static; onCreate sets it from the launching intent, and it is passed with every
         * report and listener call.
         */
        internal var loginId = ""


    }

    /**
     * The activity finishes first, and then the listener, if set, is told the login was cancelled.
     * With no listener the close is silent.
     */
    private fun onCloseClick(view: View?) {
        finish()
        if (listener != null) {
            listener!!.onFailed(
                loginId,
                CancelLoginException("select login method title close")
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getStringExtra returns null when "login_id" is missing, and toString on null yields the
        // text "null", so loginId is never null.
        loginId = intent.getStringExtra("login_id").toString()
        LOGGER.debug("LoginActivity onCreate")
        setContentView(LayoutIds.activityLogin)
        val loginMethods = LoginManager.getLoginMethods();

        val login_method_num = loginMethods.size

        // An empty list is reported as "" rather than "[]". Otherwise the ids appear in list form,
        // for example "[1, 3]" for ids 1 and 3.
        val loginMethodIds =
                if (loginMethods.size == 0) "" else loginMethods.map { it.method_id }.toString()

        var extrasMap = mutableMapOf<String, Any>(
                "package_name" to ASDKManager.app.packageName,
                "login_id" to loginId,
                "login_method_num" to login_method_num,
                "login_methods" to loginMethodIds
        )
        // A login_select_page_show event is sent each time onCreate runs.
        LoginReporter.reportEvent("login_select_page_show", extrasMap)

        // Transparent status bar with content drawn beneath it. The second systemUiVisibility
        // write adds the light-status-bar flag, so the icons are dark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags: Int = window.decorView.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        initViews()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    private fun initViews() {
        val methodsList = findViewById<RecyclerView>(IdRes.loginMethodList)
        methodsList.layoutManager =
            LinearLayoutManager(this)
        // Before the adapter is attached, it receives loginId and its list is cleared and refilled
        // with the current login methods, so its first layout shows all of them.
        val adapter = LoginMethodAdapter(this)
        val loginMethods = LoginManager.getLoginMethods();
        adapter.loginId = loginId
        adapter.mMethodList.clear()
        adapter.mMethodList.addAll(loginMethods)
        adapter.notifyDataSetChanged()
        methodsList.adapter = adapter

        val bottomFindAccount = findViewById<TextView>(IdRes.findAccountText)
        val findAccountStr =
            resources.getString(AppStrings.findAccountPrompt) + " " + resources.getString(AppStrings.findAccountLink)
        // The link is the text after the first "?". For "Lost account?" + " " + "Find it", strs[1]
        // is " Find it" and pos is 13, so spans cover 13..21, including the leading space. Without
        // a "?", this whole block is skipped; the close button gets its listener either way.
        if (findAccountStr.contains("?")) {
            val strs = findAccountStr.split("?")
            val linkStr = strs[1]
            val pos = findAccountStr.indexOf(linkStr)

            val sp = SpannableString(findAccountStr)
            // The underline, the link colour and the click target all cover the same range. On the
            // colour and click spans, SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of
            // the range join the span.
            sp.setSpan(UnderlineSpan(), pos, pos + linkStr.length, 0)
            sp.setSpan(
                ForegroundColorSpan(resources.getColor(ColorIds.linkColor)),
                pos,
                pos + linkStr.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sp.setSpan(
                object : ClickableSpan() {
                    // A tap reports find_account_click with the package name and loginId, then
                    // opens FindAccountActivity on top of this screen.
                    override fun onClick(widget: View) {
                        LOGGER.info("click find account.")

                        var extrasMap = mutableMapOf<String, Any>(
                                "package_name" to ASDKManager.app.packageName,
                                "login_id" to loginId,
                        )

                        LoginReporter.reportEvent("find_account_click", extrasMap)

                        val context: Context = this@LoginActivity
                        val intent = Intent(context, FindAccountActivity::class.java)
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    }
                },
                pos,
                pos + linkStr.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // A transparent highlight colour removes the tap highlight on the link.
            bottomFindAccount.setHighlightColor(Color.TRANSPARENT)
            // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the
            // link text would not react.
            bottomFindAccount.movementMethod = LinkMovementMethod.getInstance()
            bottomFindAccount.setText(sp)
        }
        // This listener is set outside the "?" check, so the close button works whether or not the
        // link was built.
        findViewById<TextView>(IdRes.close_button).setOnClickListener { onCloseClick(it) }

    }

    /**
     * Only results for REQUEST_CODE_SIGN_IN are handled; other request codes fall through with no
     * action here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 处理华为登录结果
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            LOGGER.info("onActivitResult of sigInInIntent, request code: $REQUEST_CODE_SIGN_IN")
            val task = AccountAuthManager.parseAuthResultFromIntent(data)
            if (task.isSuccessful) {
                val authAccount = task.result
                LOGGER.info("onActivitResult of sigInInIntent, request code: $REQUEST_CODE_SIGN_IN")
                // A successful sign-in hands the account and loginId to LoginManager on the main
                // thread, in a new scope that is not tied to this activity's lifecycle. The
                // activity is not finished here, and if listener is null nothing is called.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.let {
                        LoginManager.loginWithAuthAccount(
                            this@LoginActivity,
                            authAccount,
                            loginId,
                            it
                        )
                    }
                }
            } else {
                LOGGER.error("huawei--sign in failed code: " + (task.exception as ApiException).statusCode)
                // On failure the status code is logged, the screen closes and the parsed exception
                // goes to the listener as the error.
                finish()
                if (listener != null) {
                    listener!!.onFailed(loginId, task.exception)
                }
            }
        }
    }

    /**
     * super finishes the activity, and the cancellation is reported afterwards, the same order the
     * close button uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (listener != null) {
            listener!!.onFailed(
                loginId,
                CancelLoginException("select login method back pressed")
            )
        }
    }
}
