package com.renrinex.android.asdk.core.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks whether the app is in the foreground by counting started activities. The first start
 * after none (foreground) calls the listeners added with [addListener] with true; the last stop
 * (background) calls those added with [addIsBackgroundListen] with false.
 */
object ASDKAppLifecycleManager : Application.ActivityLifecycleCallbacks {

    interface StateListener {
        fun onStateChanged(isForeground: Boolean)
    }

    private val logger = LoggerFactory.getLogger("ASDKAppLifecycleManager")
    private val foregroundListeners = CopyOnWriteArrayList<StateListener>()
    private val backgroundListeners = CopyOnWriteArrayList<StateListener>()
    private var registeredApp: Application? = null
    private var startedCount = 0

    @Volatile
    var isForeground = false
        private set

    /**
     * Registers once per application; a second call for the same application does nothing.
     */
    @Synchronized
    fun register(application: Application) {
        if (registeredApp === application) {
            return
        }
        registeredApp?.unregisterActivityLifecycleCallbacks(this)
        registeredApp = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: StateListener) {
        foregroundListeners.addIfAbsent(listener)
    }

    fun addIsBackgroundListen(listener: StateListener) {
        backgroundListeners.addIfAbsent(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && !isForeground) {
            isForeground = true
            logger.info("app turned to foreground")
            notify(foregroundListeners, true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount = (startedCount - 1).coerceAtLeast(0)
        // A configuration change stops and restarts the activity; it does not leave the app.
        if (startedCount == 0 && isForeground && !activity.isChangingConfigurations) {
            isForeground = false
            logger.info("app turned to background")
            notify(backgroundListeners, false)
        }
    }

    private fun notify(listeners: List<StateListener>, foreground: Boolean) {
        for (listener in listeners) {
            try {
                listener.onStateChanged(foreground)
            } catch (e: Throwable) {
                logger.error("state listener failed", e)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
