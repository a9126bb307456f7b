/*
 * Extends BaseResponse with an rId string and parcels the inherited status and message, then rId,
 * in that order, so that the parcel constructor can restore them.
 */
package com.sylatix.compass.model.passcode

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.BaseResponse
import com.sylatix.compass.base.ResponseStatus

class RegisterWithPassCodeResponse() : BaseResponse(), Parcelable {
    var rId: String = ""

    constructor(parcel: Parcel) : this() {
        // valueOf throws for a name that matches no ResponseStatus, while toString() turns a null
        // string into the text "null" instead of failing.
        responseStatus = ResponseStatus.valueOf(parcel.readString().toString())
        message = parcel.readString().toString()
        rId = parcel.readString().toString()
    }

    /**
     * A null parcel makes every write a no-op.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(responseStatus.name)
        parcel?.writeString(message)
        parcel?.writeString(rId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegisterWithPassCodeResponse> {
        override fun createFromParcel(parcel: Parcel): RegisterWithPassCodeResponse {
            return RegisterWithPassCodeResponse(parcel)
        }

        override fun newArray(size: Int): Array<RegisterWithPassCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
