/*
 * Shows an alert dialog built from the DialogType passed in the intent, running its OK or cancel
 * action before finishing. When the type is cancellable, dismissing the dialog or tapping the root
 * layout also closes the activity. getIntent is the way callers build the required intent.
 */
package ru.jalnotro.sdk.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import ru.jalnotro.sdk.presentation.entity.DialogType

class ErrorDialogActivity : AppCompatActivity(LayoutIds.activity_error_dialog) {

    private val dialogType: DialogType by lazy {
        // The extra must be present, as getIntent sets it, or the cast fails on first access.
        intent.getSerializableExtra(EXTRA_DIALOG_TYPE) as DialogType
    }

    override fun finish() {
        super.finish()
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this@ErrorDialogActivity

        val builder = MaterialAlertDialogBuilder(context)
        // The title is optional, and no title is set when it is null.
        dialogType.title?.run { builder.setTitle(getString(context)) }
        builder.setMessage(dialogType.text.getString(context))
        builder.setPositiveButton(
            dialogType.okButton.getString(context)
        ) { _, _ -> dialogType.doOkAction(this); finish() }
        dialogType.cancelButton?.run {
            builder.setNegativeButton(
                this.getString(context)
            ) { _, _ ->
                dialogType.doCancelAction?.run {
                    invoke(this@ErrorDialogActivity)
                }
                finish()
            }
        }

        // When not cancellable, back and outside touches cannot dismiss the dialog and the root
        // layout gets no click listener.
        builder.setCancelable(dialogType.cancellable)

        if (dialogType.cancellable) {
            builder.setOnDismissListener {
                // The guard skips a second finish when a button handler has already finished
                // before the dismiss.
                if (!isFinishing) {
                    finish()
                }
            }
            findViewById<View>(IdRes.root).setOnClickListener {
                finish()
            }
        }
        builder.show()
    }

    companion object {
        private const val EXTRA_DIALOG_TYPE = "ru.jalnotro.sdk.presentation.DIALOG_TYPE"

        fun getIntent(
                context: Context,
                dialog: DialogType,
        ): Intent {
            return Intent(
                    context,
                    ErrorDialogActivity::class.java
            ).apply {
                // NEW_TASK lets callers start this from a context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(
                        EXTRA_DIALOG_TYPE,
                        dialog
                )
            }
        }
    }
}
