/*
 * Carries a key exchange request across a Parcel as two id strings, the public key encoded as a
 * string by CompassEncodedKeySpec, and the kind's ordinal. CREATOR reads the four values back in
 * write order and rebuilds the key with CompassEncodedKeySpec.getKey.
 */
package com.sylatix.compass.model

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.jwt.CompassEncodedKeySpec
import java.security.Key
import java.security.PublicKey

data class KeyExchangeRequest(
    val reliantAppGuid: String,
    val reliantAppInstanceId: String,
    val clientPublicKey: Key,
    val type: KeyExchange,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel, because a Parcel is read by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reliantAppGuid)
        parcel.writeString(reliantAppInstanceId)
        // The cast throws ClassCastException unless clientPublicKey is a PublicKey, although the
        // field is typed Key.
        parcel.writeString(CompassEncodedKeySpec.encodeToString(clientPublicKey as PublicKey))
        parcel.writeInt(type.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyExchangeRequest> = object : Parcelable.Creator<KeyExchangeRequest> {
            // A null string makes an as String cast throw, and an ordinal outside
            // KeyExchange.values() (anything but 0 today) throws ArrayIndexOutOfBoundsException.
            override fun createFromParcel(parcel: Parcel): KeyExchangeRequest = KeyExchangeRequest(
                reliantAppGuid = parcel.readString() as String,
                reliantAppInstanceId = parcel.readString() as String,
                clientPublicKey = (parcel.readString() as String).let { CompassEncodedKeySpec.getKey(it) } as Key,
                type = KeyExchange.values()[parcel.readInt()]
            )

            override fun newArray(size: Int): Array<KeyExchangeRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
