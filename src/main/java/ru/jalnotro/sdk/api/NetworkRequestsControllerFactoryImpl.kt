/*
 * Default factory that wraps the given action in a new NetworkRequestsController.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal class NetworkRequestsControllerFactoryImpl : NetworkRequestsControllerFactory {
    override fun get(action: () -> Unit) = NetworkRequestsController(action)
}
