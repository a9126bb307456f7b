/*
 * Carries a verification result between Android components inside a Parcel: a list of per-modality
 * match results and a match string. The Parcel constructor reads fields in the order writeToParcel
 * writes them, list first, then string. The platform rebuilds instances through CREATOR.
 */
package com.sylatix.compass.model.biometric

import android.os.Parcel
import android.os.Parcelable

data class BioTokenVerificationResponse(
    val bioTokenMatchList: List<BiometricMatchResult>,
    val match: String,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(BiometricMatchResult.CREATOR)!!,
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(bioTokenMatchList)
        parcel.writeString(match)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BioTokenVerificationResponse> =
            object : Parcelable.Creator<BioTokenVerificationResponse> {
                override fun createFromParcel(parcel: Parcel): BioTokenVerificationResponse {
                    return BioTokenVerificationResponse(parcel)
                }

                override fun newArray(size: Int): Array<BioTokenVerificationResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
