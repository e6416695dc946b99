/*
 * Builds the error-dialog intent for NoAppInstalledDialogType and writes it to a Parcel and reads
 * it back, as the system does. It then checks that the read-back dialog type still resolves its
 * text to the NO_APP_INSTALLED_TEXT string.
 */
package ru.jalnotro.sdk.presentation

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jalnotro.sdk.presentation.entity.DialogType
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType

/**
 * startActivity parcels the intent; the dialog type travels as a Serializable extra, so its
 * actions must survive serialization.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorDialogIntentTest {

    @Test
    fun noAppDialogTypeSurvivesParceling() {
        val context = RuntimeEnvironment.getApplication()
        val intent = ErrorDialogActivity.getIntent(context, NoAppInstalledDialogType())

        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            // The read has to start from the beginning of what was just written.
            parcel.setDataPosition(0)
            val copy = android.content.Intent.CREATOR.createFromParcel(parcel)
            // Lets the extras find the DialogType classes when the Serializable extra is read
            // back.
            copy.setExtrasClassLoader(DialogType::class.java.classLoader)
            val dialog = copy.getSerializableExtra("ru.jalnotro.sdk.presentation.DIALOG_TYPE") as DialogType
            assertEquals(
                context.getString(com.renrinex.android.asdk.core.AppStrings.NO_APP_INSTALLED_TEXT),
                dialog.text.getString(context)
            )
        } finally {
            // Runs in finally, so the parcel is recycled even when an assertion fails.
            parcel.recycle()
        }
    }
}
