/*
 * Carries the outcome of a consent call through a Parcel: the status and message from
 * BaseResponse, plus a consent ID and an error code. The Parcel constructor reads the status name,
 * message, consent ID and error code in exactly the order writeToParcel writes them, so a field
 * added to one side must be added at the same position on the other.
 */
package com.sylatix.compass.model.consent

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.BaseResponse
import com.sylatix.compass.base.ResponseStatus

class ConsentResponse: BaseResponse, Parcelable {

    /**
     * Starts empty, and errorCode starts at 0, when an object is built with the no-argument
     * constructor.
     */
    var consentId: String = ""
    var errorCode: Int = 0

    constructor()

    companion object CREATOR : Parcelable.Creator<ConsentResponse> {
        override fun createFromParcel(parcel: Parcel): ConsentResponse {
            return ConsentResponse(parcel)
        }

        override fun newArray(size: Int): Array<ConsentResponse?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {

        // valueOf throws if the stored name matches no ResponseStatus constant.
        responseStatus = ResponseStatus.valueOf(parcel.readString().toString())
        message = parcel.readString().toString()
        consentId = parcel.readString().toString()
        errorCode = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.apply {
            writeString(responseStatus.name)
            writeString(message)
            writeString(consentId)
            writeInt(errorCode)
        }
    }
}
