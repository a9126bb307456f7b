/*
 * Parcelable response carrying one JWT string, which writeToParcel writes and CREATOR reads back
 * as the parcel's only field.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ParcelableResponse

data class ReadProgramSpaceDataResponse(
    val jwt: String
) : ParcelableResponse {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jwt)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ReadProgramSpaceDataResponse> = object
            : Parcelable.Creator<ReadProgramSpaceDataResponse> {

            override fun createFromParcel(source: Parcel) =
                ReadProgramSpaceDataResponse(source.readString() as String)

            override fun newArray(size: Int) =
                arrayOfNulls<ReadProgramSpaceDataResponse>(size)
        }
    }
}
