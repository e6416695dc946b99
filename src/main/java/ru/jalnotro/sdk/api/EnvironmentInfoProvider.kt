package ru.jalnotro.sdk.api

/**
 * Internal version of EnvironmentInfoProvider class to retrieve some useful data outside sdk module.
 */
internal interface EnvironmentInfoProvider {
    /**
     * @return current environment name
     */
    val environmentName: String
    /**
     * @return sdk major version (public)
     */
    val version: String
    /**
     * @return sdk full version code
     */
    val versionCode: Int
    /**
     * @return whether sdk is running in debug environment or not
     */
    val isDebug: Boolean
}
