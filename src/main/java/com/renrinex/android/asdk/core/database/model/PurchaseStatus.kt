/*
 * Integer values stored in status; the DAO's confirm query hard-codes 2 for VerifySubmitted.
 */
package com.renrinex.android.asdk.core.database.model

/**
 * purchase的提交状态
 */
internal object PurchaseStatus {
    const val Default = 0
    const val NeedSubmitVerify = 1
    const val VerifySubmitted = 2
}
