/*
 * Acts as a bridge that forwards the app_id extra to an authorization activity in the ru.jalnotro
 * package and waits for its result. Each path through onCreate or the result callback reports to
 * the authorization manager once and then finishes.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.renrinex.android.asdk.core.LayoutIds
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.AppTransferException
import ru.jalnotro.sdk.exception.UnknownAuthorizationException

class AuthorizationActivity : AppCompatActivity() {

    private val authorizationManager = SdkApiClientDispatcher.getAuthorizationManager()

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts.
     */
    private val storeResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val authResult: AuthResult? = result.data?.extras?.getParcelable(EXTRA_RESULT)
        // A cancelled result, missing extras or a missing parcelable under EXTRA_RESULT all become
        // UnknownAuthorizationException.
        if (authResult != null) {
            authorizationManager.onAuthSuccess(authResult)
        } else {
            authorizationManager.onAuthFailed(UnknownAuthorizationException())
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_authorization)

        val appId = intent.extras?.getString("app_id")
        // Without an app id nothing is launched and the failure is reported at once.
        if (appId == null) {
            authorizationManager.onAuthFailed(AppTransferException())
            finish()
            return
        }

        val intent = Intent().apply {
            setClassName(
                "ru.jalnotro",
                "ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity"
            )
            putExtra("ru.jalnotro.auth.feature.auth.presentation.app.id", appId)
        }

        // Thrown when no installed activity matches the explicit component.
        try {
            storeResultLauncher.launch(intent)
        } catch (t: ActivityNotFoundException) {
            authorizationManager.onShowAuthActivityFail()
            finish()
        }
    }
}
