package com.sylatix.compass.model

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.jwt.CompassEncodedKeySpec
import java.security.PublicKey

data class KeyExchangeResponse @JvmOverloads constructor(
    val kernelEncPublicKey: PublicKey? = null,
    val poiDeviceId: String? = null,
    val errorCode: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel: key string, then device id, then error code.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(CompassEncodedKeySpec.encodeToString(kernelEncPublicKey as PublicKey))
        parcel.writeString(poiDeviceId)
        parcel.writeInt(errorCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyExchangeResponse> = object : Parcelable.Creator<KeyExchangeResponse> {
            // poiDeviceId may be read back as null, but the key string may not.
            override fun createFromParcel(parcel: Parcel): KeyExchangeResponse = KeyExchangeResponse(
                kernelEncPublicKey = (parcel.readString() as String).let { CompassEncodedKeySpec.getKey(it) } as PublicKey,
                poiDeviceId = parcel.readString(),
                errorCode = parcel.readInt()
            )

            override fun newArray(size: Int): Array<KeyExchangeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
