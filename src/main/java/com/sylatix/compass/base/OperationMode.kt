/*
 * Makes the two operation modes Parcelable by writing each constant's name as a string and
 * restoring it through valueOf.
 */
package com.sylatix.compass.base

import android.os.Parcel
import android.os.Parcelable

enum class OperationMode : Parcelable {
    FULL,
    BEST_AVAILABLE;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeString(this.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OperationMode> {
            override fun createFromParcel(parcel: Parcel): OperationMode {
                // A null or unknown name throws here rather than falling back to a mode.
                return valueOf(parcel.readString() as String)
            }
            override fun newArray(size: Int): Array<OperationMode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
