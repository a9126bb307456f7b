/*
 * Returns a list of biometric match results and an overall match flag, parcelled through a
 * secondary constructor that reads the fields in the same order writeToParcel writes them.
 */
package com.sylatix.compass.model.biometric

import android.os.Parcel
import android.os.Parcelable

data class VerifyBioTokenResponse(val bioTokenMatchList: List<BiometricMatchResult>, val isMatch: Boolean) : Parcelable {
    /**
     * createTypedArrayList returns null only when a null list was written, which the !! turns into
     * an exception.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(BiometricMatchResult.CREATOR)!!,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(bioTokenMatchList)
        // The flag goes out as 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte(if (isMatch) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerifyBioTokenResponse> =
            object : Parcelable.Creator<VerifyBioTokenResponse> {
                override fun createFromParcel(parcel: Parcel): VerifyBioTokenResponse {
                    return VerifyBioTokenResponse(parcel)
                }

                override fun newArray(size: Int): Array<VerifyBioTokenResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
