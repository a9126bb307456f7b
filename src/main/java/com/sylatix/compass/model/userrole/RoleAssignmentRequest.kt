/*
 * Carries a role assignment request between Android components as a Parcel. The four string fields
 * are written and read back in one fixed order. A shorter constructor leaves reliantAppGuid empty.
 */
package com.sylatix.compass.model.userrole

import android.os.Parcel
import android.os.Parcelable

data class RoleAssignmentRequest(
    var programId: String,
    var reliantAppGuid: String,
    var rId: String,
    var role: String
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null string in the Parcel throws
     * NullPointerException through the !! checks.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    // reliantAppGuid defaults to an empty string
    constructor(programId: String, rId: String, role: String) : this(programId, "", rId, role)

    /**
     * This order must match the Parcel constructor, or fields come back swapped on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programId)
        parcel.writeString(reliantAppGuid)
        parcel.writeString(rId)
        parcel.writeString(role)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleAssignmentRequest> = object : Parcelable.Creator<RoleAssignmentRequest> {
            override fun createFromParcel(parcel: Parcel): RoleAssignmentRequest {
                return RoleAssignmentRequest(parcel)
            }

            override fun newArray(size: Int): Array<RoleAssignmentRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
