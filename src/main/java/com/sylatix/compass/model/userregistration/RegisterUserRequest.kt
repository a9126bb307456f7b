/*
 * Carries the data for a user registration (program id, consent id, modalities, a flag, a form
 * factor and a byte payload) and moves it across an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must agree on field order and encoding. equals and hashCode are
 * hand-written so that the byte payload is compared by content rather than by array identity.
 */
package com.sylatix.compass.model.userregistration

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import java.util.ArrayList

data class RegisterUserRequest @JvmOverloads constructor(
    var programId: String,
    var biometricConsentId: String,
    val modality: List<Modality>? = null,
    val modalityFlag: Boolean = false,
    val formFactor: FormFactor = FormFactor.NONE,
    val qrCpUserProfile: ByteArray = byteArrayOf()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programId)
        parcel.writeString(biometricConsentId)
        // Modalities travel as their enum names. A null list goes through writeList as a null
        // marker, and createFromParcel reads that back as an empty list, not null.
        val tempNames: ArrayList<String>? = modality?.map { modality -> modality.name }?.toCollection(ArrayList())
        parcel.writeList(tempNames)
        parcel.writeInt(if (modalityFlag) 1 else 0)
        parcel.writeString(formFactor.name)
        // The length is written before the bytes so the reader can allocate a buffer first.
        // readByteArray throws if the buffer size differs from the length stored with the array.
        parcel.writeInt(qrCpUserProfile.size)
        parcel.writeByteArray(qrCpUserProfile)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegisterUserRequest

        if (programId != other.programId) return false
        if (biometricConsentId != other.biometricConsentId) return false
        if (modality != other.modality) return false
        if (modalityFlag != other.modalityFlag) return false
        if (formFactor != other.formFactor) return false
        // Two separate arrays holding the same bytes, such as byteArrayOf(1, 2) twice, count as
        // equal here.
        if (!qrCpUserProfile.contentEquals(other.qrCpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = programId.hashCode()
        result = 31 * result + biometricConsentId.hashCode()
        // A null list adds 0, so two requests with null modality get the same hash, matching
        // equals.
        result = 31 * result + (modality?.hashCode() ?: 0)
        result = 31 * result + modalityFlag.hashCode()
        result = 31 * result + formFactor.hashCode()
        result = 31 * result + qrCpUserProfile.contentHashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<RegisterUserRequest> {
        override fun createFromParcel(source: Parcel): RegisterUserRequest {
            val tempNames = ArrayList<String>()
            // A null string here throws NullPointerException.
            val tempProgramId = source.readString()!!
            val tempBiometricConsentId = source.readString()!!
            source.readList(tempNames, Int::class.java.classLoader)
            // Modality.valueOf throws IllegalArgumentException for a name that matches no
            // constant.
            val tempModality = tempNames.map { modality -> Modality.valueOf(modality) }.toMutableList()
            val tempFlag = source.readInt() == 1
            // A null string fails the cast, and an unknown name makes FormFactor.valueOf throw
            // IllegalArgumentException.
            val tempForm = FormFactor.valueOf(source.readString() as String)
            val qrLength = source.readInt()
            val qrCpUserProfile = ByteArray(qrLength)
            source.readByteArray(qrCpUserProfile)

            return RegisterUserRequest(
                tempProgramId,
                tempBiometricConsentId,
                tempModality,
                tempFlag,
                tempForm,
                qrCpUserProfile
            )
        }

        override fun newArray(size: Int): Array<RegisterUserRequest?> {
            return arrayOfNulls(size)
        }
    }
}
