/*
 * Supplies environment facts to the SDK; only isDebug reads the options, and the other values are
 * fixed.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

internal class EnvironmentInfoProviderImpl(
    private val options: SdkApiOptions
) : EnvironmentInfoProvider {
    /**
     * Any environment except RELEASE counts as debug.
     */
    override val isDebug get() = options.environment != SdkApiEnvironment.RELEASE

    override val environmentName get() = "prod"
    override val version get() = "0.8.0"
    override val versionCode get() = 80001
}
