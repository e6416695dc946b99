/*
 * Supplies the API root URL; DI hands it to the network manager.
 */
package ru.jalnotro.sdk.stand

internal interface StandManager {

    val baseUrl: String
}
