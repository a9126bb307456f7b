/*
 * A Parcelable request that names a program, an app and one SVA unit to read, with an optional
 * rID. The parcel layout follows the constructor order programGUID, rID, reliantAppGuid, svaUnit.
 * writeToParcel and CREATOR must keep that order, or the values would land in the wrong fields.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

data class ReadProgramSVARequest(
    val programGUID: String,
    val rID: String? = null,
    val reliantAppGuid: String,
    val svaUnit: String
) : Parcelable {
    /**
     * Sets rID to null so the three required strings can be passed by position. rID's default sits
     * before required parameters, so it cannot be skipped positionally.
     */
    constructor(programGUID: String, reliantAppGuid: String, svaUnit: String) :
            this(programGUID, null, reliantAppGuid, svaUnit)

    /**
     * The order written here must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rID)
        parcel.writeString(reliantAppGuid)
        parcel.writeString(svaUnit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReadProgramSVARequest> =
            object : Parcelable.Creator<ReadProgramSVARequest> {
                override fun createFromParcel(parcel: Parcel): ReadProgramSVARequest {
                    // Each cast to String throws if the parcel held null there. Only rID accepts a
                    // null value.
                    return ReadProgramSVARequest(
                        parcel.readString() as String,
                        parcel.readString(),
                        parcel.readString() as String,
                        parcel.readString() as String
                    )
                }

                override fun newArray(size: Int): Array<ReadProgramSVARequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
