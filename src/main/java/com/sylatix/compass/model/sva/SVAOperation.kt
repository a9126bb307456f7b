/*
 * Describes a single balance change (unit, amount, operation kind) and moves it across a Parcel as
 * a string and two ints, with the kind stored as its enum ordinal.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

public data class SVAOperation(val unit: String, val amount: Int, val operationType: SVAOperationType) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        parcel.writeInt(amount)
        parcel.writeInt(operationType.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SVAOperation> = object : Parcelable.Creator<SVAOperation> {
            override fun createFromParcel(parcel: Parcel): SVAOperation {
                // Reads follow the write order; a null unit becomes an empty string, and an
                // ordinal outside SVAOperationType's range throws ArrayIndexOutOfBoundsException.
                return SVAOperation(
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        SVAOperationType.values()[parcel.readInt()])
            }

            override fun newArray(size: Int): Array<SVAOperation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
