/*
 * Holds a consent decision for one program and writes it to a Parcel as two strings: the
 * ConsentValue constant name, then the program ID. createFromParcel reads them back in that same
 * order, so the two methods must stay aligned.
 */
package com.sylatix.compass.model.consent

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ConsentValue

data class Consent(
    var consentValue: ConsentValue = ConsentValue.DECLINE,
    var programID: String
) : Parcelable {

    constructor(programID: String) : this(
        ConsentValue.DECLINE, programID
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(consentValue.name)
            writeString(programID)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Consent> {
        override fun createFromParcel(parcel: Parcel): Consent {

            // valueOf throws IllegalArgumentException if the stored string matches no ConsentValue
            // constant name.
            val consentValue = ConsentValue.valueOf(parcel.readString().toString())
            val programID = parcel.readString().toString()
            return Consent(consentValue, programID)
        }

        override fun newArray(size: Int): Array<Consent?> {
            return arrayOfNulls(size)
        }
    }
}
