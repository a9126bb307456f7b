/*
 * Holds the program identifier and the generated bio token. Gson maps them from JSON by the
 * annotated names, and the Parcelable methods pass them between components.
 */
package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Result from generating biometric tokens
 */
data class BioTokenGenerationResult(
        @SerializedName("programId") val programGUID: String,
        @SerializedName("bioToken") val bioToken: String) : Parcelable {
    /**
     * Reads both strings in the order writeToParcel writes them, and !! throws if either comes
     * back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(bioToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BioTokenGenerationResult> = object : Parcelable.Creator<BioTokenGenerationResult> {
            override fun createFromParcel(parcel: Parcel): BioTokenGenerationResult {
                // Delegates to the Parcel constructor, so the read order is defined in one place.
                return BioTokenGenerationResult(parcel)
            }

            override fun newArray(size: Int): Array<BioTokenGenerationResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
