package com.renrinex.android.asdk.channel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.core.database.model.PurchaseEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays the system for the store tests: starts the activities the code asked for and hands results back. */
internal object StoreActivities {
    const val RUSTORE_PACKAGE = "ru.vk.store"

    /** Installs the RuStore app as the phone has it, with the launcher screen the "open the store" dialog starts. */
    fun installRuStore() {
        val store = ComponentName(RUSTORE_PACKAGE, "$RUSTORE_PACKAGE.MainActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            installPackage(PackageInfo().apply {
                packageName = RUSTORE_PACKAGE
                applicationInfo = ApplicationInfo().apply { packageName = RUSTORE_PACKAGE }
            })
            addActivityIfNotPresent(store)
            addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    fun launch(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    /** Waits until an activity matching [match] is started, dropping the ones started before it. */
    fun started(match: (Intent) -> Boolean): Intent =
        await { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull(match) }

    fun started(activity: Class<out Activity>): Intent = started { it.component?.className == activity.name }

    /** Runs the screen [parent] started for a result and delivers that result to [parent]. */
    fun answer(parent: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(parent).nextStartedActivityForResult
        val child = launch(request.intent).get()
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Calls purchaseProduct as the game does; the returned function gives the listener's result once it came. */
    fun purchase(game: Activity, orderId: String, productId: String): () -> Result<String>? {
        var result: Result<String>? = null
        ASDKManager.purchaseProduct(game, orderId, productId, object : PublicPurchaseListener {
            override fun onSucceed(orderId: String) { result = Result.success(orderId) }
            override fun onFailed(error: Throwable) { result = Result.failure(error) }
        })
        return { result }
    }

    /** The stored purchase of [orderId], once it is confirmed. */
    fun confirmed(orderId: String): PurchaseEntity = await {
        runBlocking(Dispatchers.IO) { PurchaseRepository.database!!.purchaseDao().getPurchase(orderId) }
            ?.takeIf { it.confirmStatus == PurchaseConfirmStatus.Confirmed }
    }

    /**
     * Turns the main looper for a second, so that the recovery each purchase's end starts has
     * its backend answers before the test stops the backend (a cut answer ends the SDK's network thread).
     */
    fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** Idles the main looper until [take] gives a value (work may run on IO threads meanwhile). */
    fun <T> await(take: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            take()?.let { return it }
            check(System.currentTimeMillis() < end) { "no result" }
            Thread.sleep(10)
        }
    }
}
