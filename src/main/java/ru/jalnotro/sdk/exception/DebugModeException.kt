/*
 * Singleton runtime exception whose fixed message says refunds are unavailable and points to
 * test-user mode.
 */
package ru.jalnotro.sdk.exception

object DebugModeException : RuntimeException(
    "Функционал возвратов платежей больше не доступен.\n" +
            "Для отладки платежей используйте режим Тестового пользователя: https://developer.store-docs.example/sdk"
)
