/*
 * Integer values stored in confirm_status; the DAO's confirm query hard-codes 0 for NeedConfirm.
 */
package com.renrinex.android.asdk.core.database.model

/**
 * purchase的确认状态
 */
internal object PurchaseConfirmStatus {
    const val NeedConfirm = 0
    const val Confirmed = 1
}
