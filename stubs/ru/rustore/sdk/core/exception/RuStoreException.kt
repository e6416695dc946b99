/*
 * Stand-in for the RuStore SDK core's base exception (not served by any registry).
 */
package ru.rustore.sdk.core.exception

open class RuStoreException(message: String) : RuntimeException(message)
