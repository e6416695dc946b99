/*
 * Detects a MIUI device and, when the overlay app op is not allowed, opens the MIUI security
 * center permission editor. isNeedAskPermissions joins the system property check in isMiui with a
 * reflective AppOpsManager check, and any failure in that check counts as allowed.
 * requestPermissions builds four intents from most to least specific and tries each one that
 * resolves to an activity.
 */
package ru.jalnotro.sdk.permission

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import ru.jalnotro.sdk.utlis.getSystemProperty

class MiuiPermissionsProvider(private val context: Context) : PermissionsProvider {

    override fun isNeedAskPermissions(): Boolean {
        // True only on MIUI when the check positively reports a mode other than MODE_ALLOWED.
        return isMiui() && !permissionAllowed(context)
    }

    // Starts every resolvable MIUI permission editor; true if at least one was launched
    override fun requestPermissions(): Boolean {
        return listOf(
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE,
                className = XIAOMI_APP_PERMISSIONS_EDITOR_CLASS
            ),
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE,
                className = XIAOMI_PERMISSIONS_EDITOR_CLASS
            ),
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE
            ),
            createIntent(
                action = XIAOMI_ACTION
            )
        ).fold(false) { prevRun, intent ->
            if (intent.isAllowed(context.packageManager)) {
                val result = runCatching {
                    context.startActivity(intent)
                }
                if (result.isSuccess) {
                    // return@fold only sets the accumulator for this step and does not leave the
                    // loop, so later intents are still tried.
                    return@fold true
                }
            }
            // An intent that does not resolve or throws keeps the previous value, so one earlier
            // success stays true.
            prevRun
        }
    }

    fun isMiui(): Boolean {
        // A missing or blank property means the device is treated as not MIUI.
        return !getSystemProperty(XIAOMI_PROP_VERSION_NAME).isNullOrBlank()
    }

    @SuppressLint("DiscouragedPrivateApi")
    private fun permissionAllowed(context: Context): Boolean {
        // Before KITKAT the op is reported allowed, so no editor is ever opened.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
            manager?.run {
                // Any reflection, invocation or cast failure falls back to true.
                runCatching {
                    // checkOp(int, int, String) is hidden, so it is called via reflection
                    val callOpMethod = AppOpsManager::class.java.getDeclaredMethod(
                        "checkOp",
                        Int::class.java,
                        Int::class.java,
                        String::class.java
                    )
                    // Checks OP_SYSTEM_ALERT_WINDOW for the uid from Binder.getCallingUid and this
                    // context's package, and compares the returned mode with MODE_ALLOWED.
                    callOpMethod.invoke(
                        this,
                        OP_SYSTEM_ALERT_WINDOW,
                        Binder.getCallingUid(),
                        context.packageName
                    ) as Int == AppOpsManager.MODE_ALLOWED
                }.getOrDefault(true)
            } ?: true
        } else {
            true
        }
    }

    /**
     * A package and class make an explicit component, a package alone limits resolution to that
     * package, and neither leaves only the action, so createIntent(XIAOMI_ACTION) may match any
     * activity for it.
     */
    private fun createIntent(action: String, packageName: String? = null, className: String? = null): Intent {
        val intent = Intent(action)
        intent.run {
            if (!packageName.isNullOrBlank() && !className.isNullOrBlank()) {
                setClassName(packageName, className)
            } else if (!packageName.isNullOrBlank()) {
                setPackage(packageName)
            }
            putExtra("extra_pkgname", JALNOTRO_PACKAGE_ID)
            // NEW_TASK is needed because the context may not be an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    private fun Intent.isAllowed(packageManager: PackageManager): Boolean {
        // A null result means no activity matches, so startActivity is skipped for that intent.
        return resolveActivity(packageManager) != null
    }

    companion object {
        private const val XIAOMI_PROP_VERSION_NAME = "ro.miui.ui.version.name"
        private const val XIAOMI_PACKAGE = "com.miui.securitycenter"
        private const val XIAOMI_APP_PERMISSIONS_EDITOR_CLASS = "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        private const val XIAOMI_PERMISSIONS_EDITOR_CLASS = "com.miui.permcenter.permissions.PermissionsEditorActivity"
        private const val XIAOMI_ACTION = "miui.intent.action.APP_PERM_EDITOR"
        private const val OP_SYSTEM_ALERT_WINDOW = 24
        private const val JALNOTRO_PACKAGE_ID = "ru.jalnotro"
    }
}
