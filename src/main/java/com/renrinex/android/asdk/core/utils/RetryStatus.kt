package com.renrinex.android.asdk.core.utils

/**
 * Whether a verify or confirm runs within the purchase that started it (Normal) or is a later
 * attempt for a stored purchase (Retry). Reports send the name.
 */
enum class RetryStatus {
    Normal,
    Retry
}
