/*
 * Holds the bytes that were signed, an optional signature string and the device id, and parcels
 * them in that order behind a leading length. Equality and hashing compare the byte array by
 * content, so two results with equal bytes held in different arrays match.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ParcelableResponse
import java.util.Arrays

data class SVAOperationResult(
        val signingInput: ByteArray,
        val signedData: String?,
        val poiDeviceId: String
) : ParcelableResponse {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SVAOperationResult

        if (!Arrays.equals(signingInput, other.signingInput)) return false
        if (signedData != other.signedData) return false
        if (poiDeviceId != other.poiDeviceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = Arrays.hashCode(signingInput)
        result = 31 * result + (signedData?.hashCode() ?: 0)
        result = 31 * result + poiDeviceId.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The length goes first so the reader can size the array before readByteArray fills it;
        // that call needs the two sizes to agree.
        parcel.writeInt(signingInput.size)
        parcel.writeByteArray(signingInput)
        parcel.writeString(signedData)
        parcel.writeString(poiDeviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SVAOperationResult> = object : Parcelable.Creator<SVAOperationResult> {
            override fun createFromParcel(parcel: Parcel): SVAOperationResult {

                val size = parcel.readInt()
                val signingInput = ByteArray(size)
                parcel.readByteArray(signingInput)

                // A null device id in the parcel throws here, while a null signature is kept as
                // null.
                return SVAOperationResult(signingInput, parcel.readString(), parcel.readString()!!)

            }

            override fun newArray(size: Int): Array<SVAOperationResult?> = arrayOfNulls(size)

        }
    }
}
