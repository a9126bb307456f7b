/*
 * Parcelable request carrying a program, reliant app, rId and data payload for a program-space
 * write. writeToParcel and CREATOR hand-code the same four-string layout, so the two must change
 * together.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcel
import android.os.Parcelable

data class WriteProgramSpaceDataRequest(
    val programGuid: String,
    val reliantAppGuid: String,
    val rId: String,
    val data: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(programGuid)
        dest.writeString(reliantAppGuid)
        dest.writeString(rId)
        dest.writeString(data)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WriteProgramSpaceDataRequest> = object
            : Parcelable.Creator<WriteProgramSpaceDataRequest> {

            override fun createFromParcel(source: Parcel) =
                WriteProgramSpaceDataRequest(
                    source.readString() as String, source.readString() as String,
                    source.readString() as String, source.readString() as String
                )

            override fun newArray(size: Int) =
                arrayOfNulls<WriteProgramSpaceDataRequest>(size)
        }
    }
}
