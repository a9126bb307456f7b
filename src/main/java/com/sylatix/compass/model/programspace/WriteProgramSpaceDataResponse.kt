/*
 * Parcelable write outcome: a mutable success flag plus an error code that defaults to 0, written
 * by writeToParcel and restored by CREATOR in that order.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ParcelableResponse

class WriteProgramSpaceDataResponse(
    var isSuccess: Boolean,
    var errorCode: Int = 0
) : Parcelable, ParcelableResponse {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // true is written as 1 and false as 0; createFromParcel counts only 1 as success.
        dest.writeByte(if (isSuccess) 1 else 0)
        dest.writeInt(errorCode)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WriteProgramSpaceDataResponse> = object
            : Parcelable.Creator<WriteProgramSpaceDataResponse> {

            override fun createFromParcel(source: Parcel) =
                WriteProgramSpaceDataResponse(source.readInt() == 1, source.readInt())

            override fun newArray(size: Int) =
                arrayOfNulls<WriteProgramSpaceDataResponse>(size)
        }
    }
}
