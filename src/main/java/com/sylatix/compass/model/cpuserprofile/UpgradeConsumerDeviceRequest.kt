/*
 * Bundles the user profile bytes, an optional PIN, a re-capture flag and the program GUID for a
 * consumer device upgrade, and moves them through a Parcel. The profile goes out as its length and
 * then its bytes, followed by the PIN, the flag and the GUID. The creator reads these in the same
 * sequence. equals and hashCode are overridden so the profile array is compared by content rather
 * than by reference.
 */
package com.sylatix.compass.model.cpuserprofile

import android.os.Parcel
import android.os.Parcelable

/**
 * This wraps request arguments for a consumer device upgrade
 *
 * @param[cpUserProfile] **cpUserProfile**
 * @param[pin] user PIN
 * @param[reCaptureBiometrics] whether biometrics should be captured again
 * @param[programGUID] program GUID
 */
data class UpgradeConsumerDeviceRequest(
    val cpUserProfile: ByteArray,
    val pin: String? = null,
    val reCaptureBiometrics: Boolean,
    val programGUID: String
) : Parcelable {
    /**
     * Lets callers, including Java ones, leave out the PIN without using named arguments; it
     * passes null for pin.
     */
    constructor(cpUserProfile: ByteArray, reCaptureBiometrics: Boolean, programGUID: String)
            : this(cpUserProfile, null, reCaptureBiometrics, programGUID)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cpUserProfile.size)
        parcel.writeByteArray(cpUserProfile)
        parcel.writeString(pin)
        parcel.writeByte(if (reCaptureBiometrics) 1 else 0)
        parcel.writeString(programGUID)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpgradeConsumerDeviceRequest

        if (!cpUserProfile.contentEquals(other.cpUserProfile)) return false
        if (pin != other.pin) return false
        if (reCaptureBiometrics != other.reCaptureBiometrics) return false
        if (programGUID != other.programGUID) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cpUserProfile.contentHashCode()
        // A null PIN contributes 0 to the hash, which is consistent with equals treating two null
        // PINs as equal.
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + reCaptureBiometrics.hashCode()
        result = 31 * result + programGUID.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeConsumerDeviceRequest> =
            object : Parcelable.Creator<UpgradeConsumerDeviceRequest> {
                override fun createFromParcel(parcel: Parcel): UpgradeConsumerDeviceRequest {
                    // Builds the profile by allocating an array of the stored length and filling
                    // it. It then reads the PIN, which may be null, the flag, and the GUID, where
                    // !! throws if the GUID is null.
                    return UpgradeConsumerDeviceRequest(
                        ByteArray(parcel.readInt()).apply { parcel.readByteArray(this) },
                        parcel.readString(),
                        parcel.readInt() == 1,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UpgradeConsumerDeviceRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
