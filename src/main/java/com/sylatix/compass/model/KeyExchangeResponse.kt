/*
 * Carries a key exchange result across a Parcel as kernelEncPublicKey, poiDeviceId and an error
 * code; the key and id may be null. The key is written as a CompassEncodedKeySpec string, or null,
 * and CREATOR reads all three back in the same order.
 */
package com.sylatix.compass.model

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.jwt.CompassEncodedKeySpec
import java.security.PublicKey

/**
 * JvmOverloads lets Java callers leave out trailing arguments, so KeyExchangeResponse() gives
 * null, null and errorCode 0.
 */
data class KeyExchangeResponse @JvmOverloads constructor(
    val kernelEncPublicKey: PublicKey? = null,
    val poiDeviceId: String? = null,
    val errorCode: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(kernelEncPublicKey?.let { CompassEncodedKeySpec.encodeToString(it) })
        parcel.writeString(poiDeviceId)
        parcel.writeInt(errorCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyExchangeResponse> = object : Parcelable.Creator<KeyExchangeResponse> {
            // The key string and poiDeviceId may both be read back as null (an error response).
            override fun createFromParcel(parcel: Parcel): KeyExchangeResponse = KeyExchangeResponse(
                kernelEncPublicKey = parcel.readString()?.let { CompassEncodedKeySpec.getKey(it) },
                poiDeviceId = parcel.readString(),
                errorCode = parcel.readInt()
            )

            override fun newArray(size: Int): Array<KeyExchangeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
