/*
 * Singleton runtime exception whose fixed message reports the version missing from the manifest.
 */
package ru.jalnotro.sdk.exception

object VersionNotFoundException : RuntimeException(
    "JalnoTro version not found at the manifest file"
)
