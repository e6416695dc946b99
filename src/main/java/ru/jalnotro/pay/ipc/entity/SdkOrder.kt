/*
 * Describes an order passed between processes as a Parcelable, with Gson names that match the
 * properties. Fields go into the Parcel and come back out in declaration order: three strings, two
 * ints, then two nullable strings. Any added field has to take the same position in both the
 * Parcel constructor and writeToParcel.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SdkOrder(
    @SerializedName("appId") val appId: String,
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("productType") val productType: Int,
    @SerializedName("sdkVersionCode") val sdkVersionCode: Int,
    @SerializedName("obfuscatedAccountId") val obfuscatedAccountId: String?,
    @SerializedName("obfuscatedProfileId") val obfuscatedProfileId: String?
) : Parcelable {
    /**
     * If any of the first three strings reads as null it becomes an empty string. The last two
     * keep null, as their nullable types allow.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(sdkOrderId)
        parcel.writeString(productId)
        parcel.writeInt(productType)
        parcel.writeInt(sdkVersionCode)
        parcel.writeString(obfuscatedAccountId)
        parcel.writeString(obfuscatedProfileId)
    }

    override fun describeContents(): Int {
        return 1
    }

    companion object CREATOR : Parcelable.Creator<SdkOrder> {
        override fun createFromParcel(parcel: Parcel): SdkOrder {
            return SdkOrder(parcel)
        }

        override fun newArray(size: Int): Array<SdkOrder?> {
            return arrayOfNulls(size)
        }
    }
}
