/*
 * Carries a user bio token request across a Parcel by writing four strings, the modality list and
 * the tag, then reading them back in that same order. Both enums travel as ordinals, so stored
 * values depend on enum declaration order. It keeps the data class's generated equality, which
 * compares every field by value since none is an array.
 */
package com.sylatix.compass.model.biometrictoken

import android.os.Parcel
import android.os.Parcelable

data class UserBioTokenRequest(
    val programGUID: String,
    val reliantAppGUID: String,
    val reliantInstanceId: String,
    val bioConsentId: String,
    val modality: List<Modality>,
    val tag: Tag
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(reliantAppGUID)
        parcel.writeString(reliantInstanceId)
        parcel.writeString(bioConsentId)
        parcel.writeList(modality.map { it.ordinal })
        // Tag has a single constant, so this currently always writes 0.
        parcel.writeInt(tag.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBioTokenRequest> =
            object : Parcelable.Creator<UserBioTokenRequest> {
                override fun createFromParcel(parcel: Parcel): UserBioTokenRequest {
                    val programGUID = parcel.readString()!!
                    val reliantAppGUID = parcel.readString()!!
                    val reliantInstanceId = parcel.readString()!!
                    val bioConsentId = parcel.readString()!!
                    val modality = mutableListOf<Int>()
                    // readList appends the ordinals written above into the empty list.
                    parcel.readList(modality, Int::class.java.classLoader)
                    val tag = parcel.readInt()
                    // Indexing values() with an ordinal outside either enum's range throws
                    // ArrayIndexOutOfBoundsException rather than yielding a default.
                    return UserBioTokenRequest(
                        programGUID,
                        reliantAppGUID,
                        reliantInstanceId,
                        bioConsentId,
                        modality.map { Modality.values()[it] },
                        Tag.values()[tag]
                    )
                }

                override fun newArray(size: Int): Array<UserBioTokenRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
