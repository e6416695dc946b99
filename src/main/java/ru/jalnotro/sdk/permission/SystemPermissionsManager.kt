/*
 * Asks the first provider that reports a need to request its permissions.
 */
package ru.jalnotro.sdk.permission

internal class SystemPermissionsManager(
        miuiProvider: PermissionsProvider,
) {
    private val providers = listOf(miuiProvider)


    fun requestFloatingWindowPermission() {
        providers.firstOrNull {
            it.isNeedAskPermissions()
        }?.requestPermissions()
    }
}
