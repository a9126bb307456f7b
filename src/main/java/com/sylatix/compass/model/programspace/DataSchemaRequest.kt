/*
 * Parcels a program GUID and a reliant app GUID as two strings, which CREATOR reads back in the
 * same order to rebuild the request.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcel
import android.os.Parcelable

data class DataSchemaRequest(val programGuid: String, val reliantAppGuid: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGuid)
        parcel.writeString(reliantAppGuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSchemaRequest> =
            object : Parcelable.Creator<DataSchemaRequest> {
                override fun createFromParcel(parcel: Parcel): DataSchemaRequest {
                    // The casts to String throw if either string was written as null, so both
                    // fields must arrive non-null.
                    return DataSchemaRequest(
                        parcel.readString() as String,
                        parcel.readString() as String
                    )
                }

                override fun newArray(size: Int): Array<DataSchemaRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
