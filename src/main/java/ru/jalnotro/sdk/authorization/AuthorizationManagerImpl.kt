/*
 * Keeps the SDK's copy of the signed-in user in step with a remote authorization service and hands
 * the results to callers. Each request queues a one-shot token callback and then calls
 * connectToMarket. That call either binds the service or fetches at once. fetchToken runs on an IO
 * coroutine and turns the service's reply into a result. Every outcome ends in notifyToken, which
 * replaces lastUser, clears the refresh flag and fires the queued token callbacks. When the msisdn
 * changes, it also fires the user-change listeners. remoteAuth, isConnecting, lastUser and
 * isNeedRefresh are plain fields, shared by service callbacks and coroutines.
 */
package ru.jalnotro.sdk.authorization

import android.content.ComponentName
import android.content.Context
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.jalnotro.auth.ipc.IAuthCallback
import ru.jalnotro.auth.ipc.IAuthService
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.FunctionListenerDisposer
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.extension.getServiceStartIntent
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

@Suppress("MagicNumber")
internal class AuthorizationManagerImpl(
    private val applicationContext: Context,
    private val appId: String,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
) : AuthorizationManager {

    private val accessTokenListeners = AccessTokenListenersContainer()
    private val job = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Unlike the token callbacks, these listeners stay registered until their disposer removes
     * them.
     */
    private val userChangeListeners = mutableSetOf<(user: BazarUser?) -> Unit>()

    private var remoteAuth: IAuthService? = null
    /**
     * Set while a bind is pending, so callers that arrive meanwhile do not bind again. The fetch
     * in onServiceConnected serves their callbacks too.
     */
    private var isConnecting = false
    private var lastUser: BazarUser? = null
    /**
     * Stays true from getRefreshedAccessToken until the next notifyToken, so any fetch in between
     * also asks for a refresh.
     */
    private var isNeedRefresh = false

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(
            name: ComponentName?,
            service: IBinder?,
        ) {
            logsManager.d("Authorization service connected")
            remoteAuth = IAuthService.Stub.asInterface(service)
            isConnecting = false
            // Serves every callback queued before or during the bind.
            fetchToken()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            logsManager.d("Authorization service disconnected")
            isConnecting = false
            // With remoteAuth cleared, the next connectToMarket binds again instead of fetching.
            remoteAuth = null
        }
    }

    /**
     * Receives results of remoteAuth.startAuth. Code 0 stores the user. Any other code clears the
     * user and answers the queued callbacks with null; code 5 also opens the permission dialog.
     */
    private val authCallback = object : IAuthCallback.Stub() {
        override fun onAuthResult(result: AuthResult) {
            logsManager.d("Received AuthResult: $result")
            when (result.code) {
                0 -> onAuthSuccess(result)
                else -> {
                    notifyToken(msisdn = null, token = null, ssoGuid = null)
                    if (result.code == 5)
                        applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                }
            }
        }
    }

    private fun connectToMarket() {
        if (isConnectedToMarket()) {
            fetchToken()
        } else if (!isConnecting) {
            // A null intent means the service cannot be resolved, and the run branch below handles
            // it.
            applicationContext.getServiceStartIntent("ru.jalnotro.auth.ipc.REMOTE_AUTH")?.apply {
                isConnecting = true
                logsManager.d("Authorization service connection requested")
                // A refused bind (false) fails like a thrown one, since no connection will follow.
                runCatching { check(applicationContext.bindService(this, serviceConnection, BIND_AUTO_CREATE)) }
                    .onFailure { error ->
                        logsManager.d("Authorization service connection error: $error")
                        isConnecting = false
                        notifyToken(msisdn = null, token = null, ssoGuid = null)
                    }
            } ?: run {
                logsManager.d("Application JalnoTro is not installed")
                notifyToken(msisdn = null, token = null, ssoGuid = null)
                applicationContext.startActivity(
                    ErrorDialogActivity.getIntent(
                        context = applicationContext,
                        dialog = NoAppInstalledDialogType(),
                    ),
                )
            }
        }
    }

    /**
     * Reads lastUser's token and isNeedRefresh when the coroutine runs, not when it is launched.
     * If remoteAuth is null or the call throws, result is null and the else branch answers null.
     */
    private fun fetchToken() {
        coroutineScope.launch(loggingCoroutineExceptionHandler) {
            val result = runCatching {
                remoteAuth?.getAuthData(appId, lastUser?.token, isNeedRefresh)
            }.onFailure {
                logsManager.e("Failed to getAuthData: $appId, ${lastUser?.ssoGuid}, $isNeedRefresh")
            }.getOrNull()

            when {
                result != null && result.code == 0 -> onAuthSuccess(result)
                // Only starts the login screen when some queued callback asked for it. The
                // callbacks are not answered here and wait for a later notifyToken. If no callback
                // asked, code 3 falls to the else branch and gets null.
                result != null && result.code == 3 && accessTokenListeners.loginIfAbsent() -> startAuth()
                result != null && result.code == 5 -> {
                    applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                    logsManager.d("Permission dialog launch")
                    notifyToken(msisdn = null, token = null, ssoGuid = null)
                }
                else -> {
                    logsManager.e("Unknown getAuthData state: ${result?.code}, ${result?.message}")
                    notifyToken(msisdn = null, token = null, ssoGuid = null)
                }
            }
        }
    }

    private fun isConnectedToMarket(): Boolean {
        return remoteAuth != null
    }

    /**
     * A token with a blank msisdn still reaches the token callbacks, but lastUser becomes null.
     */
    private fun notifyToken(msisdn: String?, token: String?, ssoGuid: String?) {
        isNeedRefresh = false
        // Compared before lastUser is replaced, and only by msisdn. A new token for the same
        // msisdn does not notify the user listeners, and null to null counts as unchanged.
        val isUserChanged = lastUser?.msisdn != msisdn
        lastUser = if (!msisdn.isNullOrBlank() && !token.isNullOrBlank()) {
            BazarUser(
                msisdn = msisdn,
                token = token,
                ssoGuid = ssoGuid,
            )
        } else {
            null
        }
        logsManager.d("Authorization: ${lastUser ?: "empty"}")

        // Runs after lastUser is set, so callbacks from getSelectedUserFromMarket read the new
        // user.
        accessTokenListeners.notifyAndClear(token = token)

        if (isUserChanged) {
            userChangeListeners.forEach { listener ->
                runCatching { listener(lastUser) }
            }
        }
    }

    /**
     * A failed launch is only logged, and the queued callbacks stay waiting.
     */
    private fun startAuth() {
        runCatching {
            Intent(applicationContext, AuthorizationActivity::class.java).apply {
                putExtra("app_id", appId)
                addFlags(FLAG_ACTIVITY_NEW_TASK)
            }.also {
                applicationContext.startActivity(it)
            }
        }.onFailure { error ->
            logsManager.e("Failed to start auth activity: $error")
        }
    }

    override fun addOnUserChangeListener(onUserChanged: (user: BazarUser?) -> Unit): ListenerDisposer {
        userChangeListeners += onUserChanged
        // Removes the same lambda instance that was added.
        return FunctionListenerDisposer { userChangeListeners -= onUserChanged }
    }

    override fun getAccessToken(onGetToken: (String?) -> Unit) {
        accessTokenListeners.addListener(loginIfAbsent = false, listener = onGetToken)
        connectToMarket()
    }

    override fun getCurrentAccessToken(): String? {
        return lastUser?.token
    }

    override fun getRefreshedAccessToken(onGetRefreshedToken: (String?) -> Unit) {
        accessTokenListeners.addListener(loginIfAbsent = true, listener = onGetRefreshedToken)
        // Set before connecting so that the fetch this call triggers sends the refresh flag.
        isNeedRefresh = true
        connectToMarket()
    }

    override fun getSelectedUser(): BazarUser? {
        return lastUser
    }

    override fun getSelectedUserFromMarket(
        loginIfAbsent: Boolean,
        onUserChanged: (user: BazarUser?) -> Unit,
    ) {
        // The token is ignored, and the user is read from lastUser, which notifyToken has already
        // updated.
        accessTokenListeners.addListener(loginIfAbsent) { onUserChanged(lastUser) }
        connectToMarket()
    }

    override fun onAuthFailed(throwable: Throwable) {
        logsManager.d("Authorization failed: $throwable")
        notifyToken(msisdn = null, token = null, ssoGuid = null)
    }

    override fun onAuthSuccess(result: AuthResult) {
        val authData = result.authData
        // The user's userId becomes the msisdn. A null authData clears the user, as a failure
        // would.
        notifyToken(authData?.userId, authData?.token, authData?.ssoGuid)
    }

    override fun onShowAuthActivityFail() {
        // Does nothing without a connection. Otherwise the result arrives later through
        // authCallback.
        remoteAuth?.startAuth(appId, authCallback)
    }
}
