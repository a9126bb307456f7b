/*
 * Describes one modality's match outcome as a distance and a normalized score. It is Parcelable so
 * that lists of it can travel inside BioTokenVerificationResponse. The constructor and
 * writeToParcel use the same order, modality then distance then normalizedScore. Swapping the two
 * float reads would silently exchange their values.
 */
package com.sylatix.compass.model.biometric

import android.os.Parcel
import android.os.Parcelable

data class BiometricMatchResult(
    val modality: String,
    val distance: Float,
    val normalizedScore: Float,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(modality)
        parcel.writeFloat(distance)
        parcel.writeFloat(normalizedScore)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BiometricMatchResult> =
            object : Parcelable.Creator<BiometricMatchResult> {
                override fun createFromParcel(parcel: Parcel): BiometricMatchResult {
                    return BiometricMatchResult(parcel)
                }

                override fun newArray(size: Int): Array<BiometricMatchResult?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/**
 * Keeps list order and duplicates, and an empty list yields an empty list.
 */
fun List<BiometricMatchResult>.toModalityList(): List<String> {
        return map {
            it.modality
        }
    }
