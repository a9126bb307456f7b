/*
 * Carries the consumer device number and form factor from a device upgrade across a Parcel as two
 * strings, with the form factor stored as its enum constant name. The creator reads them back in
 * the same order.
 */
package com.sylatix.compass.model.cpuserprofile

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.FormFactor

/**
 * Response data of a consumer device upgrade
 */
data class UpgradeConsumerDeviceResponse(
    val consumerDeviceNumber: String,
    val formFactor: FormFactor
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(consumerDeviceNumber)
        parcel.writeString(formFactor.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeConsumerDeviceResponse> =
            object : Parcelable.Creator<UpgradeConsumerDeviceResponse> {
                // Both strings must be present, because !! throws on null, and FormFactor.valueOf
                // throws if the name matches no constant.
                override fun createFromParcel(parcel: Parcel): UpgradeConsumerDeviceResponse {
                    return UpgradeConsumerDeviceResponse(
                        parcel.readString()!!, FormFactor.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<UpgradeConsumerDeviceResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
