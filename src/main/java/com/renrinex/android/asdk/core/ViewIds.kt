package com.renrinex.android.asdk.core

/**
 * Button ids of the SDK's dialog layouts.
 */
object ViewIds {
    @JvmField val POSITIVE_BUTTON = R.id.positive_button
    @JvmField val NEGATIVE_BUTTON = R.id.negative_button
}
