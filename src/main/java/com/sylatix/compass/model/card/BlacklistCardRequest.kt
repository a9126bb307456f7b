/*
 * Moves the four identifiers of a blacklist request through Android parcels. The secondary
 * constructor reads the strings in the exact order that writeToParcel writes them.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

/*
*
* Compass
*
* Class <- Holds the input of a BlacklistCard request
*
* Default fields
* `programGUID`         - String
* `rId`                 - String
* `reliantAppGUID`      - String
* `consumerDeviceId`    - String
*
*/

data class BlacklistCardRequest(
    val programGUID: String,
    val rId: String,
    val reliantAppGUID: String,
    val consumerDeviceId: String
) : Parcelable {

    /**
     * Each !! throws if the parcel yields a null string, so a parcel missing any of the four
     * values fails here instead of building a request with null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Keep this write order in step with the parcel constructor above, which reads positionally.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rId)
        parcel.writeString(reliantAppGUID)
        parcel.writeString(consumerDeviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlacklistCardRequest> = object : Parcelable.Creator<BlacklistCardRequest> {
            override fun createFromParcel(parcel: Parcel): BlacklistCardRequest {
                return BlacklistCardRequest(parcel)
            }

            override fun newArray(size: Int): Array<BlacklistCardRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
