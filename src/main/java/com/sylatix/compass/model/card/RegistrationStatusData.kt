package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ParcelableResponse

/**
 * Holder for the registration status of a user
 * @param rId Registration ID, if user is registered
 * @param authMethods AuthenticationMethod available to the user, if registered
 * @param isRegisteredInProgram true if user is already registered in program
 */
data class RegistrationStatusData(val rId: String?, val authMethods: AuthenticationMethod,
                                  val isRegisteredInProgram: Boolean): ParcelableResponse {

    /**
     * Parcelable writing
     * @hide
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must match the reads in createFromParcel.
        parcel.writeString(rId)
        parcel.writeParcelable(authMethods, flags)
        // Stored as 1 or 0; the reader treats only 1 as true.
        parcel.writeInt(if (isRegisteredInProgram) 1 else 0)
    }

    /**
     * Parcelable creation
     * @hide
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creation
     * @hide
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationStatusData> = object : Parcelable.Creator<RegistrationStatusData> {
            override fun createFromParcel(parcel: Parcel): RegistrationStatusData {
                // The class loader lets AuthenticationMethod be found; the !! throws if null was
                // read, which writeToParcel never writes since authMethods is non-null.
                return RegistrationStatusData(
                    parcel.readString(),
                    parcel.readParcelable<AuthenticationMethod>(AuthenticationMethod::class.java.classLoader)!!,
                    parcel.readInt() == 1)
            }

            override fun newArray(size: Int): Array<RegistrationStatusData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
