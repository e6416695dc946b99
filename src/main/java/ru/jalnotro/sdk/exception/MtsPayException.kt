package ru.jalnotro.sdk.exception

/**
 * Исключение для типа оплаты "Пополнение счета мобильного телефона"
 *
 * @param message сообщение с описанием ошибки
 */
class MtsPayException(
    message: String,
) : RuntimeException(message)
