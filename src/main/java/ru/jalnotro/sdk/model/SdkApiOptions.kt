/*
 * Immutable options built only through the nested Builder, since the constructor is private; each
 * setter mutates the builder and returns it so calls chain, and build copies the current values
 * into a new instance.
 */
package ru.jalnotro.sdk.model

class SdkApiOptions private constructor(
    val environment: SdkApiEnvironment,
    val applicationId: String,
    val withLogs: Boolean,
    val enableAnalytics: Boolean
) {
    class Builder(private val applicationId: String) {
        /**
         * Defaults used when no setter is called: logs off, RELEASE environment, analytics on.
         */
        private var withLogs = false
        private var environment = SdkApiEnvironment.RELEASE
        private var enableAnalytics = true

        fun build(): SdkApiOptions = SdkApiOptions(
            environment = environment,
            applicationId = applicationId,
            withLogs = withLogs,
            enableAnalytics = enableAnalytics
        )

        fun setLogsUsing(withLogs: Boolean): Builder = this.apply { this.withLogs = withLogs }

        @Deprecated(message = "Необходимо всегда использовать SdkApiEnvironment.RELEASE")
        fun environment(environment: SdkApiEnvironment): Builder =
            this.apply { this.environment = environment }

        fun setAnalyticsEnable(isEnable: Boolean): Builder =
            this.apply { this.enableAnalytics = isEnable }
    }
}
