/*
 * Wraps an Activity as a Window.Callback and forwards each window event to the activity method of
 * the same name, passing the same arguments and returning what that method returns, so the window
 * behaves as if the activity were its own callback. dispatchKeyEvent is the one method that adds
 * behaviour: when the back key is released it gives the activity a RESULT_OK result, finishes it
 * and runs onFinish, and only then forwards the event.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.content.Intent
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.RequiresApi

/**
 * onFinish runs after finish() on every back-key release that reaches dispatchKeyEvent, so two
 * releases before the activity is gone would call it twice.
 */
class ActivityWindowCallback(
        val activity: Activity,
        val onFinish: () -> Unit
) : Window.Callback {

    override fun onMenuOpened(
            featureId: Int,
            menu: Menu
    ) = activity.onMenuOpened(featureId, menu)

    override fun onCreatePanelView(featureId: Int): View? =
            activity.onCreatePanelView(featureId)

    override fun onPanelClosed(featureId: Int, menu: Menu) =
            activity.onPanelClosed(featureId, menu)

    override fun dispatchGenericMotionEvent(event: MotionEvent?) = activity.dispatchGenericMotionEvent(event)
    override fun onMenuItemSelected(featureId: Int, item: MenuItem) = activity.onMenuItemSelected(featureId, item)
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu) =
            activity.onPreparePanel(featureId, view, menu)

    override fun onCreatePanelMenu(featureId: Int, menu: Menu) = activity.onCreatePanelMenu(featureId, menu)
    override fun onSearchRequested() = activity.onSearchRequested()
    override fun onActionModeStarted(mode: ActionMode?) = activity.onActionModeStarted(mode)
    override fun onWindowFocusChanged(hasFocus: Boolean) = activity.onWindowFocusChanged(hasFocus)
    override fun onDetachedFromWindow() = activity.onDetachedFromWindow()
    override fun onAttachedToWindow() = activity.onAttachedToWindow()

    override fun dispatchTouchEvent(event: MotionEvent?) = activity.dispatchTouchEvent(event)
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) =
            activity.onWindowAttributesChanged(attrs)

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Releasing the back key closes the activity with RESULT_OK and notifies the caller
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // The result is set before finish() so it is already in place when the activity
            // closes; the empty Intent carries no extras.
            activity.setResult(Activity.RESULT_OK, Intent())
            activity.finish()
            onFinish()
        }

        // The event is forwarded even after finishing, so the activity's own back handling still
        // runs, and its return value decides whether the event counts as consumed.
        return activity.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?) = activity.dispatchKeyShortcutEvent(event)
    override fun dispatchTrackballEvent(event: MotionEvent?) = activity.dispatchTrackballEvent(event)
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?) =
            activity.onWindowStartingActionMode(callback)

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) =
            activity.dispatchPopulateAccessibilityEvent(event)

    override fun onContentChanged() = activity.onContentChanged()
    override fun onActionModeFinished(mode: ActionMode?) = activity.onActionModeFinished(mode)

    /**
     * These two overrides match Window.Callback methods that exist only from API 23, so they must
     * not be called directly on older devices.
     */
    @RequiresApi(23)
    override fun onSearchRequested(event: SearchEvent?) = activity.onSearchRequested(event)

    @RequiresApi(23)
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) =
            activity.onWindowStartingActionMode(callback, type)

}
