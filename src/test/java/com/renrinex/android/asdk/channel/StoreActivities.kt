package com.renrinex.android.asdk.channel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays the system for the store tests: starts the activities the code asked for and hands results back. */
internal object StoreActivities {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun launch(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    /** Starts the activity the app last started, if any. */
    fun launchStarted(): ActivityController<out Activity>? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { launch(it) }

    /** Runs the screen [parent] started for a result and delivers that result to [parent]. */
    fun answer(parent: Activity) {
        val request = shadowOf(parent).nextStartedActivityForResult
        val child = launch(request.intent).get()
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Idles the main looper until [take] gives a value (work may run on IO threads meanwhile). */
    fun <T> await(take: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            take()?.let { return it }
            check(System.currentTimeMillis() < end) { "no result" }
            Thread.sleep(10)
        }
    }
}
