package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.jwt.CompassEncodedKeySpec
import java.security.PublicKey

public data class SVADataIntegrityKeyResponse @JvmOverloads constructor(val integrityKey: PublicKey? = null, val pOIDeviceId: String? = null, val errorCode: Int = 0) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The key and device id are written only for a zero code with a key; any other case writes
        // just the code.
        if(errorCode == 0 && integrityKey != null) {
            parcel.writeInt(errorCode)
            parcel.writeString(CompassEncodedKeySpec.encodeToString(integrityKey))
            parcel.writeString(pOIDeviceId)
        }else{
            parcel.writeInt(errorCode)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SVADataIntegrityKeyResponse> = object : Parcelable.Creator<SVADataIntegrityKeyResponse> {
            override fun createFromParcel(parcel: Parcel): SVADataIntegrityKeyResponse {
                val code = parcel.readInt()
                // The reader branches on the code alone, so for zero it expects both strings; a
                // null makes the cast throw.
                if( code == 0) {
                    val constructedPublicKey = CompassEncodedKeySpec.getKey(parcel.readString() as String)
                    val deviceId = parcel.readString() as String
                    return SVADataIntegrityKeyResponse(constructedPublicKey, deviceId, code)
                }else{
                    return SVADataIntegrityKeyResponse(errorCode = code)
                }
            }

            override fun newArray(size: Int): Array<SVADataIntegrityKeyResponse?> = arrayOfNulls(size)

        }
    }
}
