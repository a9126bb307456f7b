/*
 * Carries the parameters of a biometric-token user registration request. Gson serializes it to
 * JSON under the @SerializedName keys, and it travels between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: three
 * strings, then the modality list as enum ordinals, then the three flags.
 */
package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.Modality
import com.google.gson.annotations.SerializedName

@Deprecated(
    message = "This class is deprecated and will be removed in future due to misspell of the class name. " +
        "Note: There is no change in request parameter",
    replaceWith = ReplaceWith(expression = "RegisterUserForBioTokenRequest"),
    level = DeprecationLevel.WARNING
)
data class RegiterUserForBioTokenRequest @JvmOverloads constructor(
    @SerializedName("reliantAppGuid") val reliantAppGuid: String? = null,
    @SerializedName("programId") val programId: String,
    @SerializedName("biometricConsentId") val biometricConsentId: String?,
    @SerializedName("modality") val modality: List<Modality>? = null,
    @SerializedName("encrypt") val encrypt: Boolean = false,
    @SerializedName("forcedModalityFlag") val forcedModalityFlag: Boolean = false,
    @SerializedName("regonline") val regWhenDeviceOnline: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reliantAppGuid)
        parcel.writeString(programId)
        parcel.writeString(biometricConsentId)
        // Modality values travel as their ordinal Ints, so reordering the Modality enum changes
        // which value an existing parcel decodes to.
        parcel.writeList(modality?.map { it.ordinal })
        parcel.writeByte((if (encrypt) 1 else 0).toByte())
        parcel.writeByte((if (forcedModalityFlag) 1 else 0).toByte())
        parcel.writeByte((if (regWhenDeviceOnline) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegiterUserForBioTokenRequest> =
            object : Parcelable.Creator<RegiterUserForBioTokenRequest> {
                override fun createFromParcel(parcel: Parcel): RegiterUserForBioTokenRequest {
                    val reliantAppGuid = parcel.readString()
                    // The non-null assertion throws if the parcel holds a null programId.
                    val programId = parcel.readString()!!
                    val biometricConsentId = parcel.readString()
                    val modalityIntList = arrayListOf<Int>()
                    // Fills the empty list with the ordinals that writeToParcel wrote.
                    parcel.readList(modalityIntList, Int::class.java.classLoader)
                    val encrypt = parcel.readInt() == 1
                    val forcedModalityFlag = parcel.readInt() == 1
                    val regWhenDeviceOnline = parcel.readInt() == 1
                    return RegiterUserForBioTokenRequest(
                        reliantAppGuid = reliantAppGuid,
                        programId = programId,
                        biometricConsentId = biometricConsentId,
                        modality = modalityIntList.map { Modality.values()[it] },
                        encrypt = encrypt,
                        forcedModalityFlag = forcedModalityFlag,
                        regWhenDeviceOnline = regWhenDeviceOnline,
                    )
                }

                override fun newArray(size: Int): Array<RegiterUserForBioTokenRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
