/*
 * Moves a biometric verification request between Android processes through a hand-written
 * Parcelable. writeToParcel and CREATOR.createFromParcel share one field order: two GUID strings,
 * the token length, the token bytes, a list of modality ordinals, then the tag ordinal, so
 * changing one side alone breaks reading. Modality and Tag travel as ordinals, so reordering those
 * enums changes what existing parcels decode to. Equality and hashing look only at the GUIDs and
 * the token contents.
 */
package com.sylatix.compass.model.biometrictoken

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable

data class VerificationUserBioTokenRequest(

    override val programGUID: String,

    override val reliantAppGUID: String,

    override val bioToken: ByteArray,

    override val modality: List<Modality>? = null,

    val tag: Tag
) : Parcelable, VerificationBaseRequest {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationUserBioTokenRequest> =
            object : Parcelable.Creator<VerificationUserBioTokenRequest> {
                override fun createFromParcel(parcel: Parcel): VerificationUserBioTokenRequest {

                    val modality = ArrayList<Int>()
                    val programGUID = parcel.readString()!!
                    val reliantAppGUID = parcel.readString()!!
                    val size = parcel.readInt()
                    // Rejects a corrupt length before allocating: a size of 5 with only 3 bytes
                    // left throws.
                    if (size < 0 || size > parcel.dataAvail()) {
                        throw BadParcelableException("Invalid bioToken size: $size")
                    }
                    val byteArray = ByteArray(size)
                    // readByteArray reads the length that writeByteArray stored and throws if it
                    // differs from this array's size.
                    parcel.readByteArray(byteArray)
                    // A null modality was written as -1, so it comes back here as an empty list,
                    // not null.
                    parcel.readList(modality, Int::class.java.classLoader)
                    val modalities = modality.map { enumAt(Modality.values(), it) }
                    val tag = enumAt(Tag.values(), parcel.readInt())

                    return VerificationUserBioTokenRequest(
                        programGUID, reliantAppGUID, byteArray,
                        modalities, tag
                    )
                }

                override fun newArray(size: Int): Array<VerificationUserBioTokenRequest?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * getOrNull gives null for a negative or too large ordinal, such as 3 for three values,
         * and that becomes an exception.
         */
        private fun <T> enumAt(values: Array<T>, ordinal: Int): T {
            return values.getOrNull(ordinal)
                ?: throw BadParcelableException("Invalid ordinal: $ordinal")
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(reliantAppGUID)
        // createFromParcel reads and checks this length prefix; writeByteArray then writes its
        // own.
        parcel.writeInt(bioToken.size)
        parcel.writeByteArray(bioToken)
        parcel.writeList(modality?.map { it.ordinal })
        parcel.writeInt(tag.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The token is compared by content, and modality and tag are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VerificationUserBioTokenRequest

        if (programGUID != other.programGUID) return false
        if (reliantAppGUID != other.reliantAppGUID) return false
        if (!bioToken.contentEquals(other.bioToken)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = programGUID.hashCode()
        result = 31 * result + reliantAppGUID.hashCode()
        result = 31 * result + bioToken.contentHashCode()
        return result
    }
}
