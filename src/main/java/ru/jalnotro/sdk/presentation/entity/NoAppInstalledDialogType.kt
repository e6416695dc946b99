/*
 * Preset dialog for when the required app is missing, with OK and cancel button texts taken from
 * string resources.
 */
package ru.jalnotro.sdk.presentation.entity

import com.renrinex.android.asdk.core.AppStrings
import ru.jalnotro.sdk.extension.openLink

internal class NoAppInstalledDialogType : DialogType(
    StringProvider.Res(AppStrings.NO_APP_INSTALLED_TEXT),
    StringProvider.Res(AppStrings.OK_BUTTON),
    doOkAction = @JvmSerializableLambda { context -> context.openLink("https://store.example/") },
    cancelButton = StringProvider.Res(AppStrings.CANCEL_BUTTON)
)
