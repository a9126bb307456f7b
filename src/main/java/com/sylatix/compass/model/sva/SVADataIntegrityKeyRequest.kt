/*
 * Carries the two reliant-app identifiers across a Parcel as two strings, written and read back in
 * the same order so the guid always comes before the instance id.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

public data class SVADataIntegrityKeyRequest(val reliantAppGuid: String, val reliantAppInstanceId: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reliantAppGuid)
        parcel.writeString(reliantAppInstanceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    public companion object CREATOR : Parcelable.Creator<SVADataIntegrityKeyRequest> {
        /**
         * A null string in the parcel makes the cast throw, so both fields must be written
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): SVADataIntegrityKeyRequest = SVADataIntegrityKeyRequest(parcel.readString() as String, parcel.readString() as String)

        override fun newArray(size: Int): Array<SVADataIntegrityKeyRequest?> {
            return arrayOfNulls(size)
        }
    }
}
