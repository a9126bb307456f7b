/*
 * Carries a bio token to verify, along with the program, reliant app and consent identifiers,
 * optional modalities and an encrypt flag; the overridden fields satisfy VerificationBaseRequest.
 * Gson serialises it by the annotated names, and the Parcelable methods move it between
 * components. The parcel order differs from the constructor order, so writeToParcel and
 * createFromParcel must be changed together.
 */
package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.biometrictoken.VerificationBaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Request to verify a bio token
 */
data class BioTokenVerificationRequest(
        @SerializedName("programId") override val programGUID: String,
        @SerializedName("reliantAppGUID") override val reliantAppGUID: String,
        @SerializedName("consentId") val consentId: String,
        @SerializedName("bioToken") override val bioToken: String,
        @SerializedName("modalities") override val modality: List<Modality>? = null,
        @SerializedName("encrypt") val encrypt: Boolean = false
) : Parcelable, VerificationBaseRequest {

    override fun describeContents(): Int = 0

    /**
     * The parcel order is program GUID, modality ordinals, reliant app GUID, encrypt flag, consent
     * id, then bio token.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        val modalityList: List<Int>? = modality?.map { it.ordinal }
        parcel.writeList(modalityList)
        parcel.writeString(reliantAppGUID)
        parcel.writeByte((if (encrypt) 1 else 0).toByte())
        parcel.writeString(consentId)
        parcel.writeString(bioToken)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BioTokenVerificationRequest> = object : Parcelable.Creator<BioTokenVerificationRequest> {
            override fun createFromParcel(parcel: Parcel): BioTokenVerificationRequest {
                val programGUID = parcel.readString()!!
                val modalityList = mutableListOf<Int>()
                parcel.readList(modalityList, Int::class.java.classLoader)
                // Each read must follow the exact write sequence; swapping two string reads would
                // silently exchange their values rather than fail.
                val reliantAppGuid = parcel.readString()!!
                val encrypt = parcel.readInt() == 1
                val consentId = parcel.readString()!!
                val bioToken = parcel.readString()!!
                // Ordinals map back through Modality.values(), so reordering the enum changes
                // which modality is restored; the result is never null.
                val modality = modalityList.map {
                    Modality.values()[it]
                }
                // Arguments go in constructor order, not parcel order.
                return BioTokenVerificationRequest(programGUID, reliantAppGuid, consentId, bioToken, modality, encrypt)
            }

            override fun newArray(size: Int): Array<BioTokenVerificationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
