/*
 * Carries a program GUID and a form factor across Parcel boundaries, writing both as strings in a
 * fixed order that CREATOR reads back in that same order, with the form factor travelling as its
 * enum constant name.
 */
package com.sylatix.compass.model.passcode

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor

data class RegisterBasicUserRequest(
    val programGUID: String,
    val formFactor: FormFactor
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(formFactor.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegisterBasicUserRequest> =
            object : Parcelable.Creator<RegisterBasicUserRequest> {
                override fun createFromParcel(parcel: Parcel): RegisterBasicUserRequest {
                    // Both reads cast to a non-null String, and FormFactor.valueOf throws if the
                    // name read back matches no constant.
                    return RegisterBasicUserRequest(
                        parcel.readString() as String,
                        FormFactor.valueOf(parcel.readString() as String)
                    )
                }

                override fun newArray(size: Int): Array<RegisterBasicUserRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
