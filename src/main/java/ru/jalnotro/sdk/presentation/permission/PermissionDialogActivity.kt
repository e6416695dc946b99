/*
 * Shows a two-button dialog asking for the floating window permission. The positive button passes
 * the request to SystemPermissionsManager, built over MiuiPermissionsProvider, then closes; the
 * negative button only closes.
 */
package ru.jalnotro.sdk.presentation.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.ViewIds
import ru.jalnotro.sdk.permission.MiuiPermissionsProvider
import ru.jalnotro.sdk.permission.SystemPermissionsManager

/**
 * Displays window permission request dialog.
 */
internal class PermissionDialogActivity : AppCompatActivity(LayoutIds.PERMISSION_DIALOG)
{
    companion object
    {
        fun getIntent(context: Context): Intent
        {
            val intent = Intent(context, PermissionDialogActivity::class.java)
            // Required when the activity is started from a Context that is not an Activity, such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    /**
     * Lazy, so the application context is read only on the first positive click, after the
     * activity is attached.
     */
    private val miuiPermissionsProvider by lazy { MiuiPermissionsProvider(application.applicationContext) }
    private val systemPermissionsManager by lazy { SystemPermissionsManager(miuiPermissionsProvider) }

    /**
     * Requests the floating window permission.
     */
    private fun requestAppPermissions()
    {
        systemPermissionsManager.requestFloatingWindowPermission()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        findViewById<View>(ViewIds.POSITIVE_BUTTON).setOnClickListener {
            requestAppPermissions()
            // Closes the dialog right after the request call, without waiting for any result.
            finish()
        }

        findViewById<View>(ViewIds.NEGATIVE_BUTTON).setOnClickListener {
            finish()
        }
    }
}
