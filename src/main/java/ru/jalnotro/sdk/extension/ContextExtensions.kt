/*
 * Helpers that resolve and launch Android components from a Context, turning a missing target into
 * false, null or a failed result instead of a thrown exception.
 */
package ru.jalnotro.sdk.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * True only when the package manager resolves an explicit intent for T, so callers can check
 * before launching.
 */
internal inline fun <reified T : Activity>Context.activityExist(): Boolean = Intent(this, T::class.java).resolveActivityInfo(packageManager, 0) != null

internal fun Context.getServiceStartIntent(action: String): Intent? {
    val baseIntent = Intent(action)

    // An empty query yields null; with several matches only the first service's component is set
    // on the copied intent.
    return packageManager
        .queryIntentServices(baseIntent, 0)
        .takeIf { it.isNotEmpty() }
        ?.let { resolveInfos ->
            Intent(baseIntent).apply {
                with(resolveInfos[0].serviceInfo) {
                    component = ComponentName(packageName, name)
                }
            }
        }
}

/**
 * Any exception from startActivity is captured into a failed Result, not only a missing activity.
 */
internal inline fun <reified T : Activity> Context.startActivitySafe(intentBlock: Intent.() -> Unit): Result<Unit> = runCatching {
        startActivity(
            Intent(this, T::class.java).apply(intentBlock)
        )
    }

internal fun Context.openLink(link: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    // Only a missing handler is caught and logged; other exceptions still propagate.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}
