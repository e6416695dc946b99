package ru.jalnotro.sdk.exception

/**
 * Исключение, выбрасываемое при ошибке на стороне метода API.
 *
 * @param message сообщение с информацией об ошибке.
 */
class ApiException(message: String) : Exception(message)
