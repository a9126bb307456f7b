/*
 * Extends the basic registration request with a byte array profile, parcelled after the GUID and
 * form factor name. The reader must consume fields in exactly the write order: GUID, form factor
 * name, explicit profile size, then the bytes. equals and hashCode are overridden because a data
 * class would otherwise compare the array by reference.
 */
package com.sylatix.compass.model.passcode

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor

data class RegisterBasicUserRequestV2 @JvmOverloads constructor(
    val programGUID: String,
    val formFactor: FormFactor,
    val qrCpUserProfile: ByteArray = byteArrayOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(formFactor.name)
        // The size goes first so that createFromParcel can allocate an array of exactly that
        // length before readByteArray fills it. For example, an empty profile writes 0 and reads
        // back as ByteArray(0).
        parcel.writeInt(qrCpUserProfile.size)
        parcel.writeByteArray(qrCpUserProfile)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Compares the profile bytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegisterBasicUserRequestV2

        if (programGUID != other.programGUID) return false
        if (formFactor != other.formFactor) return false
        if (!qrCpUserProfile.contentEquals(other.qrCpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = programGUID.hashCode()
        result = 31 * result + formFactor.hashCode()
        // contentHashCode keeps equal-content arrays hashing alike, matching contentEquals in
        // equals.
        result = 31 * result + qrCpUserProfile.contentHashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegisterBasicUserRequestV2> =
            object : Parcelable.Creator<RegisterBasicUserRequestV2> {
                override fun createFromParcel(parcel: Parcel): RegisterBasicUserRequestV2 {
                    return RegisterBasicUserRequestV2(
                        parcel.readString() as String,
                        FormFactor.valueOf(parcel.readString() as String),
                        ByteArray(parcel.readInt()).also { parcel.readByteArray(it) }
                    )
                }

                override fun newArray(size: Int): Array<RegisterBasicUserRequestV2?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
