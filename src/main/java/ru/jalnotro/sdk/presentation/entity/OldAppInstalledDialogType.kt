/*
 * Preset dialog for when the installed app is too old; OK opens the store link and cancel sets no
 * callback.
 */
package ru.jalnotro.sdk.presentation.entity

import com.renrinex.android.asdk.core.AppStrings
import ru.jalnotro.sdk.extension.openLink

internal class OldAppInstalledDialogType : DialogType(
    StringProvider.Res(AppStrings.OLD_APP_INSTALLED_TEXT),
    StringProvider.Res(AppStrings.OK_BUTTON),
    doOkAction = @JvmSerializableLambda { context -> context.openLink("https://store.example/") },
    cancelButton = StringProvider.Res(AppStrings.CANCEL_BUTTON)
)
