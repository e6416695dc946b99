/*
 * Runs a transparent full-screen activity that acts as a trampoline for outside payment and login
 * flows. Intents whose scheme is the package name (or WebChannel.DEBUG_PACKAGE_NAME_NAME when that
 * is set) plus ".asdkcallback" are forwarded to ASDKManager.onOutsidePayCallback. Otherwise
 * handleIntent either starts an external login app or consumes a ".logincallback" return, then
 * finishes. Pause and resume are reported to ASDKManager. The companion's launch and closeCurrent
 * share current and closePending, so a close request also stops an instance that is still being
 * created.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.StatusBarHelper

class DialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set by closeCurrent and cleared only by launch; any instance created while it is true
        // finishes immediately.
        if (closePending) {
            finish()
            return
        }
        val scheme = intent?.data?.scheme
        // With package com.example.game and no debug name, the expected scheme is
        // com.example.game.asdkcallback. On the pay callback path this instance becomes current,
        // so the order check can show its dialogs on it; the end of the purchase closes it. With
        // no purchase under way it finishes at once.
        if (scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback") {
            current = this
            ASDKManager.onOutsidePayCallback(this, intent.data!!)
            if (ASDKManager.currentPurchaseOrderId.isEmpty()) finish()
        } else {
            current = this

            setContentView(R.layout.asdk_activity_show_dialog)

            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            StatusBarHelper.applyTransparentStatusBar(this)

            handleIntent()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent replaces the launch one, so handleIntent reads its data and extras.
        setIntent(intent)
        // Only intents that carry data are handled; a matching pay callback is forwarded first,
        // and handleIntent still runs afterwards.
        intent?.let { startIntent ->
            startIntent.data?.let { startIntentData ->
                if (startIntentData.scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback") {
                    ASDKManager.onOutsidePayCallback(this, startIntentData)
                }
                handleIntent()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ASDKManager.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        ASDKManager.onActivityResume(this)
    }

    /**
     * Because super is not called, the back key does not close this activity.
     */
    override fun onBackPressed() {
        Log.d("", "---------onBackPressed---------")
    }

    private fun handleIntent() {
        intent ?: return
        Log.d("", "---------GameDemoActivityLog------1-onResult--${intent.data}")
        if (intent.getBooleanExtra(
                "key_is_login",
                false
            )
        ) {
            val loginApp = intent.getStringExtra(
                "key_login_app"
            )
            val loginScheme = intent.getStringExtra("key_login_scheme")

            // Opens the login scheme as a view intent; when key_login_app is non-empty, the intent
            // is pinned to that package so only that package can resolve it.
            val newIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(loginScheme)
            )

            if (!TextUtils.isEmpty(loginApp)) {
                newIntent.setPackage(loginApp)
            }

            // Passes the login id through and adds this app's id, signature hash and package name
            // for the login app to read.
            newIntent.putExtra(
                "login_id",
                intent.getStringExtra("login_id")
            )
            newIntent.putExtra("login_app_id", ASDKManager.getAppId())
            newIntent.putExtra("login_app_sign", AppSignatureUtils.signatureHash)
            newIntent.putExtra("calling_package_name", packageName)

            // If starting the login app throws, for example because no activity can handle the
            // intent, the error goes to LoginActivity.listener with the stored loginId instead of
            // propagating.
            try {
                startActivityForResult(
                    newIntent, 1001
                )
            } catch (e: Throwable) {
                LoginActivity.listener?.onFailed(LoginActivity.loginId, e)
            }
            // Finishes in both cases, right after the start attempt.
            finish()
        } else if (intent.data?.scheme == "${packageName}.logincallback") {
            Log.d(
                "",
                "---------GameDemoActivityLog-----2--onResult--${intent.data}"
                        + " ,${intent.getBooleanExtra("logincallback", false)}, ${
                    intent.getStringExtra(
                        "UserInfo"
                    )
                }, ${intent.getStringExtra("outlogin")}"
            )
            val logincallback = intent.getBooleanExtra("logincallback", false)
            val errorCode = intent.getStringExtra("outlogin")
            val errorMsg = intent.getStringExtra("UserInfo")
            // A return without logincallback is the login app's failure: the pending login ends with
            // it, and its polling and timeout jobs stop so no second result follows.
            if (!logincallback) {
                LoginManager.currentLoginTask?.run { closeJobs(); listener.onFailed(loginId, Throwable("$errorCode;$errorMsg")) }
            }

            Log.d("", "---------GameDemoActivityLog------3-userInfo--" + errorMsg + ", " + logincallback)

            finish()
        }
    }

    companion object {
        var current: DialogActivity? = null
        var closePending = false

        fun launch(context: Context, uri: Uri?) {
            val intent = Intent(context, DialogActivity::class.java)
            intent.data = uri
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // Cleared after startActivity, which only queues the launch, so the new instance sees
            // false in onCreate and is not closed by an earlier closeCurrent.
            closePending = false
        }

        /**
         * Finishes the live instance, if there is one, and sets closePending so an instance still
         * being created finishes itself in onCreate.
         */
        fun closeCurrent() {
            current?.finish()
            closePending = true
        }
    }
}
