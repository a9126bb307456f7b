/*
 * Holds an SVA unit together with an e-voucher type and flattens both into an Android Parcel.
 * CREATOR rebuilds the object by reading the same two fields in the same order.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

data class EVoucherSVA(
    override var unit: String,
    var eVoucherType: EVoucherType
) : SVA(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        // Stores the enum's position, so POINT is written as 1. Reordering the EVoucherType
        // constants changes how existing parcels decode.
        parcel.writeInt(eVoucherType.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EVoucherSVA> = object : Parcelable.Creator<EVoucherSVA> {
            override fun createFromParcel(source: Parcel): EVoucherSVA {
                // Reads the unit, then the type, in write order. A null unit throws, and so does
                // an index outside the enum's range.
                return EVoucherSVA(
                    source.readString()!!,
                    EVoucherType.values()[source.readInt()]
                )
            }

            override fun newArray(size: Int): Array<EVoucherSVA?> {
                return arrayOfNulls(size)
            }
        }
    }
}
