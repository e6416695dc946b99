/*
 * Raised for an unknown product id, which is kept only in the message.
 */
package com.renrinex.android.asdk.base

class ProductNotFoundException(productId: String)
    : ASDKException("Product with id '$productId' not found")
