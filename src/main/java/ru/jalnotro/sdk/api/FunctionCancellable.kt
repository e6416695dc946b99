/*
 * Adapts a lambda to Cancellable; each cancel call runs it.
 */
package ru.jalnotro.sdk.api

internal class FunctionCancellable(
    private val action: () -> Unit
) : Cancellable {
    override fun cancel() = action()
}
