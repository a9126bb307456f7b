/*
 * Carries the inputs for a biometric validation across a Parcel, with writeToParcel and
 * createFromParcel handling the fields in the same fixed order. Modalities travel as ordinal ints,
 * the form factor by its enum name, and the byte array after an explicit length so the reader can
 * check it. equals and hashCode are overridden so that cpUserProfile compares by content, which
 * the generated data class versions would not do for an array.
 */
package com.sylatix.compass.model.biometric

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality

data class ValidateBiometricsProfile @JvmOverloads constructor(
    val rId: String,
    val programGUID: String,
    val consentId: String,
    val modality: List<Modality>,
    val formFactor: FormFactor = FormFactor.CARD,
    val cpUserProfile: ByteArray = byteArrayOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rId)
        parcel.writeString(programGUID)
        parcel.writeString(consentId)
        // Ordinals depend on Modality's declaration order, so reordering its constants changes
        // what already written values decode to.
        parcel.writeList(modality.map { it.ordinal })
        parcel.writeString(formFactor.name)
        // This length duplicates the one writeByteArray writes itself; createFromParcel compares
        // the two to detect a parcel read out of step.
        parcel.writeInt(cpUserProfile.size)
        parcel.writeByteArray(cpUserProfile)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ValidateBiometricsProfile

        if (rId != other.rId) return false
        if (programGUID != other.programGUID) return false
        if (consentId != other.consentId) return false
        if (modality != other.modality) return false
        if (formFactor != other.formFactor) return false
        // contentEquals compares the bytes; a plain != on arrays would compare references and make
        // two equal profiles unequal.
        if (!cpUserProfile.contentEquals(other.cpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rId.hashCode()
        result = 31 * result + programGUID.hashCode()
        result = 31 * result + consentId.hashCode()
        result = 31 * result + modality.hashCode()
        result = 31 * result + formFactor.hashCode()
        result = 31 * result + cpUserProfile.contentHashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ValidateBiometricsProfile> =
            object : Parcelable.Creator<ValidateBiometricsProfile> {

                override fun createFromParcel(parcel: Parcel): ValidateBiometricsProfile {
                    val rId = parcel.readString()!!
                    val programGUID = parcel.readString()!!
                    val consentId = parcel.readString()!!
                    val modality = arrayListOf<Int>()
                    // readList appends the boxed ordinals written above into the empty list.
                    parcel.readList(modality, Int::class.java.classLoader)
                    val formFactor = FormFactor.valueOf(parcel.readString()!!)
                    val templatesArrayLength = parcel.readInt()
                    // createByteArray yields null only if a null array was written; an empty
                    // profile reads back as an empty array, so the fallback keeps the field
                    // non-null.
                    val cpUserProfile = parcel.createByteArray() ?: byteArrayOf()
                    // For example, a 16-byte profile writes 16 and reads back 16 bytes, which
                    // passes; any other pairing throws.
                    if (cpUserProfile.size != templatesArrayLength) {
                        throw RuntimeException("bad array lengths")
                    }
                    // Indexing Modality.values() with an out-of-range ordinal throws
                    // ArrayIndexOutOfBoundsException instead of skipping the entry.
                    return ValidateBiometricsProfile(
                        rId,
                        programGUID,
                        consentId,
                        modality.map { Modality.values()[it] },
                        formFactor,
                        cpUserProfile
                    )
                }

                override fun newArray(size: Int): Array<ValidateBiometricsProfile?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
