/*
 * A shared no-op lambda for places where a callback is required but nothing should happen.
 */
package com.renrinex.android.asdk.core

internal val emptyAction = {}
