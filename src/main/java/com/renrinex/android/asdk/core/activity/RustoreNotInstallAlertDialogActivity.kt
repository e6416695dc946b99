/*
 * Gives ASDKManager an activity to show its not-installed dialog over; the activity opens with no
 * transition animation and finishes when the dialog's callback runs.
 */
package com.renrinex.android.asdk.core.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrinex.android.asdk.core.ASDKManager

/**
 * 内部实现了rustorenotinstallalertdialog的显示和消失
 */
internal class RustoreNotInstallAlertDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        ASDKManager.showRustoreNotInstallDialog(this) {
            finish()
        }
    }
}
