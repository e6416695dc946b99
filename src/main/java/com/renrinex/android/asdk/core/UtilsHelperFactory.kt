/*
 * Public lambda that creates a new PayChannelHolder each time it is invoked.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.PayChannelHolder

val UtilsHelperFactory = { PayChannelHolder() }
