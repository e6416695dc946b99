package ru.jalnotro.sdk.model

/**
 * Environment the SDK works in; every value but RELEASE is a sandbox.
 */
enum class SdkApiEnvironment {
    RELEASE,
    TEST,
}
