/*
 * Response that adds an integer error code to the status and message of BaseResponse. It is
 * Parcelable: it writes the status by enum name, then the message, then the error code, and reads
 * them back in that order.
 */
package com.sylatix.compass.model.userrole

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.BaseResponse
import com.sylatix.compass.base.ResponseStatus

class RoleAssignmentResponse() : BaseResponse(), Parcelable {
    var errorCode: Int = 0

    constructor(parcel: Parcel) : this() {
        // The status travels as its enum name; valueOf throws IllegalArgumentException for a
        // string matching no constant.
        responseStatus = ResponseStatus.valueOf(parcel.readString().toString())
        // A null message read back becomes the literal string "null" through toString, not null.
        message = parcel.readString().toString()
        errorCode = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must mirror the read order in the Parcel constructor.
        parcel.writeString(responseStatus.name)
        parcel.writeString(message)
        parcel.writeInt(errorCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleAssignmentResponse> = object : Parcelable.Creator<RoleAssignmentResponse> {
            override fun createFromParcel(parcel: Parcel): RoleAssignmentResponse {
                return RoleAssignmentResponse(parcel)
            }

            override fun newArray(size: Int): Array<RoleAssignmentResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
