/*
 * Adapts a lambda to ListenerDisposer; each disposeListener call runs it.
 */
package ru.jalnotro.sdk.api

internal class FunctionListenerDisposer(private val action: () -> Unit) : ListenerDisposer {
    override fun disposeListener() = action()
}
