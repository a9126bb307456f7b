/*
 * Carries the program, reliant app and consent identifiers, optional modalities and an encrypt
 * flag for a biometric-token generation request. Gson uses the annotated names for JSON, and the
 * Parcelable methods pass the request between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order: three strings, the
 * modality list, then the flag.
 */
package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.Modality
import com.google.gson.annotations.SerializedName

/**
 * Request JSON for generating biometric tokens
 */
data class BioTokenGenerationRequest(
        @SerializedName("programId") val programGUID: String,
        @SerializedName("reliantAppGUID") val reliantAppGUID: String,
        @SerializedName("consentId") val consentId: String,
        @SerializedName("modalities") val modality: List<Modality>? = null,
        @SerializedName("encrypt") val encrypt: Boolean = false): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(reliantAppGUID)
        parcel.writeString(consentId)
        // Modalities travel as enum ordinals, so both sides need the same Modality declaration
        // order; for example, ordinal 2 is read back as Modality.values()[2].
        val modalityList: List<Int>? = modality?.map { it.ordinal }
        parcel.writeList(modalityList)
        parcel.writeByte((if (encrypt) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BioTokenGenerationRequest> = object : Parcelable.Creator<BioTokenGenerationRequest> {
            override fun createFromParcel(parcel: Parcel): BioTokenGenerationRequest {
                // These reads mirror the write order above, and each !! throws if a null string
                // comes back.
                val programGUID = parcel.readString()!!
                val reliantAppGUID = parcel.readString()!!
                val consentId = parcel.readString()!!
                val modalityList = mutableListOf<Int>()
                parcel.readList(modalityList, Int::class.java.classLoader)
                val encrypt = parcel.readInt() == 1

                // The rebuilt modality is always a non-null list, even when the written modality
                // was null.
                val modality = modalityList.map {
                    Modality.values()[it]
                }

                return BioTokenGenerationRequest(programGUID, reliantAppGUID, consentId, modality, encrypt)
            }

            override fun newArray(size: Int): Array<BioTokenGenerationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
