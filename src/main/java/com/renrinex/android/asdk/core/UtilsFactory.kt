/*
 * A singleton function object; every invocation returns a new ProductHolder instance.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.ProductHolder

object UtilsFactory : () -> ProductHolder {
    override operator fun invoke(): ProductHolder = ProductHolder()
}
