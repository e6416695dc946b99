/*
 * Counts activity starts and stops once register has hooked the object into an Application.
 * Listeners hear only the change from 0 to 1 and the change from 1 to 0. Both listener lists are
 * copy-on-write, so a listener added during a notification is not called in that pass.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts the started activities of the host app: the first start tells the foreground listeners
 * (true), the last stop tells the background listeners (false).
 */
object ASDKAppLifecycleManager : Application.ActivityLifecycleCallbacks {

    interface StateListener {
        fun onStateChanged(isForeground: Boolean)
    }

    private val foregroundListeners = CopyOnWriteArrayList<StateListener>()
    private val backgroundListeners = CopyOnWriteArrayList<StateListener>()
    private var startedCount = 0
    private var registered: Application? = null

    @JvmStatic
    @Synchronized
    fun register(application: Application) {
        // Registering the same Application again does nothing; a different Application replaces
        // the old registration.
        if (registered === application) {
            return
        }
        registered?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        registered = application
    }

    @JvmStatic
    fun addListener(listener: StateListener) {
        // addIfAbsent compares with equals, so adding the same listener twice keeps a single
        // entry.
        foregroundListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun addIsBackgroundListen(listener: StateListener) {
        backgroundListeners.addIfAbsent(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            foregroundListeners.forEach { it.onStateChanged(true) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop that arrives while the count is zero, such as one for an activity started before
        // register, is ignored so the count never goes below zero.
        if (startedCount == 0) {
            return
        }
        startedCount--
        if (startedCount == 0) {
            backgroundListeners.forEach { it.onStateChanged(false) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
