/*
 * Holds the registration result and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same four-string order, and CREATOR
 * delegates to that constructor.
 */
package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sylatix.compass.base.EnrolmentStatus

/**
 * @rId - A unique identifier generated for a User.
 *
 * @programGUID - The GUID of the program
 */
data class RegisterUserForBioTokenResponse(
    @SerializedName("rId")
    val rId: String,
    val programGUID: String,
    @SerializedName("bioToken")
    val bioToken: String,
    val enrolmentStatus: EnrolmentStatus? = null,
    ) : Parcelable {

    /**
     * The first three values must be non-null in the parcel or !! throws. The status is stored by
     * enum name, so a written null reads back as null, while an unknown name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()?.let { EnrolmentStatus.valueOf(it) }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rId)
        parcel.writeString(programGUID)
        parcel.writeString(bioToken)
        parcel.writeString(enrolmentStatus?.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegisterUserForBioTokenResponse> {
            override fun createFromParcel(parcel: Parcel): RegisterUserForBioTokenResponse {
                return RegisterUserForBioTokenResponse(parcel)
            }

            override fun newArray(size: Int): Array<RegisterUserForBioTokenResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
