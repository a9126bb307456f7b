/*
 * A Parcelable request that names a program and an app, with an optional rID, for reading a
 * program's SVA list. rID sits between the two GUIDs in both the constructor and the parcel
 * layout. writeToParcel and CREATOR must therefore keep the order programGUID, rID,
 * reliantAppGuid.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

data class ReadProgramSVAListRequest(
    val programGUID: String,
    val rID: String? = null,
    val reliantAppGuid: String
) : Parcelable {
    /**
     * Sets rID to null so callers can pass just the two GUIDs by position. The primary
     * constructor's default cannot be skipped positionally, because rID is not its last parameter.
     */
    constructor(programGUID: String, reliantAppGuid: String) :
            this(programGUID, null, reliantAppGuid)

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
        val CREATOR: Parcelable.Creator<ReadProgramSVAListRequest> =
            object : Parcelable.Creator<ReadProgramSVAListRequest> {
                override fun createFromParcel(parcel: Parcel): ReadProgramSVAListRequest {
                    // Reading a null GUID makes its cast throw, while a null rID stays null.
                    return ReadProgramSVAListRequest(
                        parcel.readString() as String,
                        parcel.readString(),
                        parcel.readString() as String
                    )
                }

                override fun newArray(size: Int): Array<ReadProgramSVAListRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
