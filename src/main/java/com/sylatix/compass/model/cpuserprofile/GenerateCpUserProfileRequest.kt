/*
 * Bundles the rID, the program GUID and an optional pass code for CP user profile generation, and
 * moves them through a Parcel as three strings in a fixed order. @JvmOverloads gives Java callers
 * a two-argument constructor that leaves passCode null.
 */
package com.sylatix.compass.model.cpuserprofile

import android.os.Parcel
import android.os.Parcelable

/**
 * This wraps request arguments for CP user profile generation
 *
 * @param[programGUID] program GUID
 * @param[passCode] pass code
 */
data class GenerateCpUserProfileRequest @JvmOverloads constructor(
    val rID: String,
    val programGUID: String,
    val passCode: String? = null
) : Parcelable {

    /**
     * Reads the strings in the order writeToParcel writes them. rID and programGUID must be
     * present because !! throws a NullPointerException on null, while passCode may come back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rID)
        parcel.writeString(programGUID)
        parcel.writeString(passCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenerateCpUserProfileRequest> =
            object : Parcelable.Creator<GenerateCpUserProfileRequest> {
                override fun createFromParcel(parcel: Parcel): GenerateCpUserProfileRequest {
                    return GenerateCpUserProfileRequest(parcel)
                }

                override fun newArray(size: Int): Array<GenerateCpUserProfileRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
