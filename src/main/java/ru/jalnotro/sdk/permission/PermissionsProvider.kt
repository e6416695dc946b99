package ru.jalnotro.sdk.permission

/**
 * Asks for a system permission the store app needs to show its screens.
 */
interface PermissionsProvider {
    fun isNeedAskPermissions(): Boolean

    /**
     * Returns true when a permission screen was opened.
     */
    fun requestPermissions(): Boolean
}
