/*
 * Stand-in for the RuStore billing client's logger interface (not served by any registry): the app
 * passes a factory of these, and the client writes its log through them.
 */
package ru.rustore.sdk.billingclient.provider.logger

interface ExternalPaymentLogger {
    fun v(throwable: Throwable? = null, message: () -> String)
    fun d(throwable: Throwable? = null, message: () -> String)
    fun i(throwable: Throwable? = null, message: () -> String)
    fun w(throwable: Throwable? = null, message: () -> String)
    fun e(throwable: Throwable? = null, message: () -> String)
}
