package ru.jalnotro.sdk.exception

import ru.jalnotro.sdk.model.PaymentStatusType

/**
 * Исключение, возникающее при неудачной попытке оплаты.
 *
 * @param message сообщение с информацией об ошибке.
 * @param status статус покупки.
 */
class PurchaseNotExecutedException(
    message: String?,
    /** Статус покупки */
    val status: PaymentStatusType
) : RuntimeException(message)
