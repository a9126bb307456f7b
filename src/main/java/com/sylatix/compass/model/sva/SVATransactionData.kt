/*
 * Holds one SVA transaction's amount, balance, time, operation and result, and flattens it into an
 * Android Parcel field by field. CREATOR rebuilds it by reading the same fields in the same order.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class SVATransactionData(
    val amount: Int,
    val balance: Int,
    val dateTime: Date,
    val operation: SVAOperationType,
    val poiDeviceId: String?,
    val response: SVATransactionResponse,
    val transactionsCounter: Int,
    val unit: String?
) : Parcelable {

    override fun describeContents() = 0
    /**
     * When the parcel is null, every write is skipped and nothing is written. The date is written
     * as epoch milliseconds and both enums as ordinals, so reordering enum constants changes which
     * constant a written number maps back to.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(amount)
        parcel?.writeInt(balance)
        parcel?.writeLong(dateTime.time)
        parcel?.writeInt(operation.ordinal)
        parcel?.writeString(poiDeviceId)
        parcel?.writeInt(response.ordinal)
        parcel?.writeInt(transactionsCounter)
        parcel?.writeString(unit)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SVATransactionData> = object : Parcelable.Creator<SVATransactionData> {
            // Fields are read in exactly the order writeToParcel wrote them. An ordinal outside an
            // enum's range makes values()[...] throw ArrayIndexOutOfBoundsException.
            override fun createFromParcel(source: Parcel): SVATransactionData =
                SVATransactionData(
                    amount = source.readInt(),
                    balance = source.readInt(),
                    dateTime = Date(source.readLong()),
                    operation = SVAOperationType.values()[source.readInt()],
                    poiDeviceId = source.readString(),
                    response = SVATransactionResponse.values()[source.readInt()],
                    transactionsCounter = source.readInt(),
                    unit = source.readString()
                )

            override fun newArray(size: Int): Array<SVATransactionData?> = arrayOfNulls(size)
        }
    }

}
