/*
 * Parcels a BaseResponse's status and message as two strings: the status first, by its enum name,
 * then the message. The parcel constructor rebuilds the response from them.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.BaseResponse
import com.sylatix.compass.base.ResponseStatus

/*
*
* Compass
*
* Class <- Response carrying a status and a message.
*
* Parent Class: BaseResponse
*
* Default fields
* `responseStatus` - response status
* `message`        - response message
*
*/

class CardResponse() : BaseResponse(), Parcelable {

    constructor(parcel: Parcel) : this() {
        responseStatus = ResponseStatus.valueOf(parcel.readString().toString())
        // toString turns a null string into the text "null", so a missing message arrives as that
        // text rather than as null.
        message = parcel.readString().toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * With a null dest, nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.responseStatus.name)
        dest?.writeString(this.message)
    }

    companion object CREATOR :  Parcelable.Creator<CardResponse> {
        override fun createFromParcel(parcel: Parcel): CardResponse {
            return CardResponse(parcel)
        }

        override fun newArray(size: Int): Array<CardResponse?> {
            return arrayOfNulls(size)
        }
    }

}
