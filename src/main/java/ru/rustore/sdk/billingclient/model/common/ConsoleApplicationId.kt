/*
 * Gives a console application identifier string its own type through an inline value class.
 */
package ru.rustore.sdk.billingclient.model.common

@JvmInline
public value class ConsoleApplicationId(
    public val value: String
)
