/*
 * Lets dialog texts be given either as a string resource id or as a literal string, resolved only
 * when getString receives a Context; both variants are serializable data classes.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * Provides a way to get a String.
 */
sealed interface StringProvider : Serializable
{
    fun getString(context: Context): String

    data class Res(@StringRes val resId: Int) : StringProvider
    {
        override fun getString(context: Context): String = context.getString(resId)
    }

    data class Str(val string: String) : StringProvider
    {
        override fun getString(context: Context): String = string
    }

    companion object {
        private const val serialVersionUID = -1L
    }
}
