/*
 * Carries a payment outcome between processes as a Parcelable, with Gson using the same field
 * names. The Parcel constructor and writeToParcel must keep the same field order, because CREATOR
 * rebuilds each object from that sequence.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PayResult(
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("sessionId") val sessionId: String?,
    @SerializedName("paymentId") val paymentId: String?,
    @SerializedName("code") val code: Int
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. A null first string becomes an
     * empty sdkOrderId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
            parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sdkOrderId)
        parcel.writeString(sessionId)
        parcel.writeString(paymentId)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 1
    }

    companion object CREATOR : Parcelable.Creator<PayResult> {
        override fun createFromParcel(parcel: Parcel): PayResult {
            return PayResult(parcel)
        }

        override fun newArray(size: Int): Array<PayResult?> {
            return arrayOfNulls(size)
        }
    }
}
