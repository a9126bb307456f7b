/*
 * Carries one retry count across Parcel boundaries by writing it as a single int and rebuilding
 * the object from that int.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class Counter(val retryCount: Int): Parcelable {

    /**
     * Used by CREATOR; it reads exactly one int, matching the one int writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(retryCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Counter> = object : Parcelable.Creator<Counter> {
            override fun createFromParcel(parcel: Parcel): Counter {
                return Counter(parcel)
            }

            override fun newArray(size: Int): Array<Counter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
