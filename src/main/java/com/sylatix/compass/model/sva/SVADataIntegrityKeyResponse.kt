package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.jwt.CompassEncodedKeySpec
import java.security.PublicKey

public data class SVADataIntegrityKeyResponse @JvmOverloads constructor(val integrityKey: PublicKey? = null, val pOIDeviceId: String? = null, val errorCode: Int = 0) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The key and device id (either may be null) are written for a zero code; any other code
        // writes just the code.
        if(errorCode == 0) {
            parcel.writeInt(errorCode)
            parcel.writeString(integrityKey?.let { CompassEncodedKeySpec.encodeToString(it) })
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
                // The reader branches on the code alone, as the writer does: for zero it reads both
                // strings, either of which may be null.
                if( code == 0) {
                    val constructedPublicKey = parcel.readString()?.let { CompassEncodedKeySpec.getKey(it) }
                    val deviceId = parcel.readString()
                    return SVADataIntegrityKeyResponse(constructedPublicKey, deviceId, code)
                }else{
                    return SVADataIntegrityKeyResponse(errorCode = code)
                }
            }

            override fun newArray(size: Int): Array<SVADataIntegrityKeyResponse?> = arrayOfNulls(size)

        }
    }
}
