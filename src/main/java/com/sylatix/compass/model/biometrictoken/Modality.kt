/*
 * Enumerates biometric modalities and makes the enum itself Parcelable by writing and reading the
 * constant's name. The request models here parcel Modality by ordinal instead, so both its names
 * and its declaration order carry meaning.
 */
package com.sylatix.compass.model.biometrictoken

import android.os.Parcel
import android.os.Parcelable

enum class Modality: Parcelable {
    FACE,
    LEFT_PALM,
    RIGHT_PALM;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Modality> = object : Parcelable.Creator<Modality> {
            override fun createFromParcel(parcel: Parcel): Modality {
                val modality = parcel.readString()!!
                // valueOf throws IllegalArgumentException when the name read matches no constant.
                return Modality.valueOf(modality)
            }
            override fun newArray(size: Int): Array<Modality?> {
                return arrayOfNulls(size)
            }
        }
    }
}
