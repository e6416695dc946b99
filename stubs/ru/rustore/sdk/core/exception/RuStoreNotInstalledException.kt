/*
 * Stand-in for the RuStore SDK core's exception for a device without the RuStore app (not served by
 * any registry).
 */
package ru.rustore.sdk.core.exception

class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")
