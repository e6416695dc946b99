package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import java.io.Serializable

/**
 * @property text dialog text.
 * @property title optional dialog title.
 * @property cancelButton optional text for cancel button.
 * @property doCancelAction optional callback for cancel click.
 * @property okButton text for ok button.
 * @property doOkAction callback for ok click.
 * @property cancellable is the dialog cancellable or not.
 */
open class DialogType(
    val text: StringProvider,
    val okButton: StringProvider,
    val doOkAction: (Context) -> Unit,
    val title: StringProvider? = null,
    val cancelButton: StringProvider? = null,
    val doCancelAction: ((Context) -> Unit)? = null,
    val cancellable: Boolean = true,
) : Serializable
{
    companion object {
        /**
         * A fixed UID keeps the serialized form independent of the computed default, which shifts
         * when the class changes.
         */
        private const val serialVersionUID = -1L
    }
}
