/*
 * Carries a passcode check for a program across Parcel boundaries, together with a form factor and
 * an optional QR user-profile byte array. The form factor travels as its enum name, and the byte
 * array travels as a length followed by its bytes. createFromParcel reads these back in the same
 * order. equals and hashCode compare the byte array by content, not by reference.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor

data class VerifyPasscodeRequest @JvmOverloads constructor(val passcode: String,
                                 val programGUID: String,
                                 val formFactor: FormFactor = FormFactor.CARD,
                                 val qrCpUserProfile: ByteArray = ByteArray(0)): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * dest is nullable, and each write is skipped when it is null, so a null parcel receives
     * nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(passcode)
        dest?.writeString(programGUID)
        // The enum is stored by name so that valueOf can restore it. valueOf throws for any name
        // that FormFactor no longer declares.
        dest?.writeString(formFactor.name)
        dest?.writeInt(qrCpUserProfile.size)
        dest?.writeByteArray(qrCpUserProfile)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VerifyPasscodeRequest

        if (passcode != other.passcode) return false
        if (programGUID != other.programGUID) return false
        if (formFactor != other.formFactor) return false
        if (!qrCpUserProfile.contentEquals(other.qrCpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = passcode.hashCode()
        result = 31 * result + programGUID.hashCode()
        result = 31 * result + formFactor.hashCode()
        result = 31 * result + qrCpUserProfile.contentHashCode()
        return result
    }

    /** Parcelable creation */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerifyPasscodeRequest> = object : Parcelable.Creator<VerifyPasscodeRequest> {
            override fun createFromParcel(source: Parcel): VerifyPasscodeRequest {
                // Each cast throws if the string read is null, so every string field must be
                // written non-null.
                val passcode = source.readString() as String
                val programGUID = source.readString() as String
                val formFactor = FormFactor.valueOf(source.readString() as String)
                // Allocates an array of the written size, then readByteArray fills it. For the
                // default empty profile, the size is 0 and an empty array is restored.
                val qrCpUserProfile = ByteArray(source.readInt()).also { source.readByteArray(it) }
                return VerifyPasscodeRequest(passcode, programGUID, formFactor, qrCpUserProfile)
            }

            override fun newArray(size: Int): Array<VerifyPasscodeRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
