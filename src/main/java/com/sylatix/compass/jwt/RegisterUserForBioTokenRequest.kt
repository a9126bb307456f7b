package com.sylatix.compass.jwt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sylatix.compass.model.biometrictoken.Modality

/**
 * @property programId            Mandatory field identifying the program that requests the registration.
 * @property biometricConsentId   Field containing the biometric consent ID of the user.
 * @property reliantAppGuid       Optional field containing any GUID that the relying application would like to
 *                                provide in order to reference the user at a later stage
 * @property modality             Optional list of preferred modalities
 * @property encrypt              Optional field used to indicate whether or not encryption of response is required.
 * @property forcedModalityFlag   Optional field used to determine whether the user's choice of biometric modality should be forced
 * @property regWhenDeviceOnline  Optional boolean value indicating whether connectivity is required for registration.
 */
data class RegisterUserForBioTokenRequest @JvmOverloads constructor(
    @SerializedName("reliantAppGuid")
    var reliantAppGuid: String? = null,
    @SerializedName("programId")
    var programId: String,
    @SerializedName("biometricConsentId")
    var biometricConsentId: String?,
    @SerializedName("modality")
    val modality: List<Modality>? = null,
    @SerializedName("encrypt")
    val encrypt: Boolean = false,
    @SerializedName("forcedModalityFlag")
    val forcedModalityFlag: Boolean = false,
    @SerializedName("regonline")
    @Deprecated("This field is deprecated and will be removed in future in favor of new field, operationMode." +
            " True will behave as OperationMode.FULL and False will behave as OperationMode.BEST_AVAILABLE" ,
        level = DeprecationLevel.WARNING)
    val regWhenDeviceOnline: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order here must match the read order in createFromParcel exactly, since Parcel stores
     * no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reliantAppGuid)
        parcel.writeString(programId)
        parcel.writeString(biometricConsentId)
        // Modalities are written as their ordinals
        parcel.writeList(modality?.map { it.ordinal })
        parcel.writeByte((if (encrypt) 1 else 0).toByte())
        parcel.writeByte((if (forcedModalityFlag) 1 else 0).toByte())
        parcel.writeByte((if (regWhenDeviceOnline) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegisterUserForBioTokenRequest> {
            override fun createFromParcel(parcel: Parcel): RegisterUserForBioTokenRequest {
                val reliantAppGuid = parcel.readString()
                // programId is non-null in the constructor, so writeToParcel never writes null
                // here. A parcel holding null at this position would throw.
                val programId = parcel.readString()!!
                val biometricConsentId = parcel.readString()
                val modalityOrdinals = ArrayList<Int>()
                // A null modality is written as a missing list and read back as an empty list, not
                // null.
                parcel.readList(modalityOrdinals, Int::class.java.classLoader)
                val encrypt = parcel.readInt() == 1
                val forcedModalityFlag = parcel.readInt() == 1
                val regWhenDeviceOnline = parcel.readInt() == 1
                return RegisterUserForBioTokenRequest(
                    reliantAppGuid,
                    programId,
                    biometricConsentId,
                    modalityOrdinals.map { Modality.values()[it] },
                    encrypt,
                    forcedModalityFlag,
                    regWhenDeviceOnline
                )
            }

            override fun newArray(size: Int): Array<RegisterUserForBioTokenRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
