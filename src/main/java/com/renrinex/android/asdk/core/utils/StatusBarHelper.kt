/*
 * Window setup for activities that draw edge to edge, done through window flags and system UI
 * visibility bits.
 */
package com.renrinex.android.asdk.core.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarHelper {
    /**
     * Lets the activity's content draw under a transparent status bar.
     */
    @JvmStatic
    fun applyTransparentStatusBar(activity: Activity) {
        val window = activity.window
        // statusBarColor only takes effect with the translucent flag cleared and the window
        // drawing the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
