/*
 * A request that names a program, an optional rID and a reliant app GUID. It crosses Parcel
 * boundaries as three strings that are written and read back in the same fixed order.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class ReadSharedApplicationDataBlockRequest @JvmOverloads constructor(
    val programGUID: String?,
    val rID: String? = null,
    val reliantAppGuid: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rID)
        parcel.writeString(reliantAppGuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReadSharedApplicationDataBlockRequest> =
            object : Parcelable.Creator<ReadSharedApplicationDataBlockRequest> {
                override fun createFromParcel(parcel: Parcel): ReadSharedApplicationDataBlockRequest {
                    // Reads the strings in the order they were written: programGUID, rID, then
                    // reliantAppGuid. A null that was written comes back as null, which is why all
                    // three stay nullable.
                    return ReadSharedApplicationDataBlockRequest(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<ReadSharedApplicationDataBlockRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
