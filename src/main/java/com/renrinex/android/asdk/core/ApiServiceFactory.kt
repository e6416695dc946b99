/*
 * Lambda that builds a new ApiServiceImpl from ASDKManager.app each time it is invoked.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.net.service.ApiServiceImpl

internal val ApiServiceFactory = { ApiServiceImpl(ASDKManager.app) }
