/*
 * Holds the token bytes, consumer device number and message returned by CP user profile
 * generation, and sends them through a Parcel. The token is written as an explicit length followed
 * by its bytes. The creator first allocates an array of that length, then reads the bytes into it,
 * and then reads the two strings, so both sides must keep the same order. Because a ByteArray
 * would otherwise be compared by reference, equals and hashCode are overridden to use the array's
 * contents.
 */
package com.sylatix.compass.model.cpuserprofile

import android.os.Parcel
import android.os.Parcelable

/**
 * CP user profile generation response
 *
 * @param[token] token bytes
 * @param[consumerDeviceNumber] **consumer device number**
 * @param[message] message
 */
data class GenerateCpUserProfileResponse(
    val token: ByteArray,
    val consumerDeviceNumber: String,
    val message: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(token.size)
        parcel.writeByteArray(token)
        parcel.writeString(consumerDeviceNumber)
        parcel.writeString(message)
    }

    /**
     * Two responses whose token arrays are separate objects but hold the same bytes compare equal
     * here, provided the strings also match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GenerateCpUserProfileResponse

        if (!token.contentEquals(other.token)) return false
        if (consumerDeviceNumber != other.consumerDeviceNumber) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the token's content hash and folds in each string with multiplier 31, so
        // responses that are equal under equals always hash alike.
        var result = token.contentHashCode()
        result = 31 * result + consumerDeviceNumber.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenerateCpUserProfileResponse> =
            object : Parcelable.Creator<GenerateCpUserProfileResponse> {
                override fun createFromParcel(parcel: Parcel): GenerateCpUserProfileResponse {
                    return GenerateCpUserProfileResponse(
                        ByteArray(parcel.readInt()).apply {
                            parcel.readByteArray(this)
                        },
                        parcel.readString().toString(),
                        parcel.readString().toString()
                    )
                }

                override fun newArray(size: Int): Array<GenerateCpUserProfileResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
