/*
 * Carries a program GUID, an app GUID, an optional rID and an SVAOperation across an Android
 * Parcel. writeToParcel writes the three strings first and then the operation as a nested
 * Parcelable. CREATOR reads them back in exactly that order, so any field that is added or moved
 * must be changed on both sides together.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

data class ProgramSVAOperationRequest(
    val programGUID: String,
    val reliantAppGuid: String,
    val rID: String? = null,
    val svaOperation: SVAOperation
) : Parcelable {
    /**
     * Lets callers, Java ones included, leave out rID without named arguments. rID becomes null.
     */
    constructor(
        programGUID: String,
        reliantAppGuid: String,
        svaOperation: SVAOperation
    ) : this(programGUID, reliantAppGuid, null, svaOperation)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(reliantAppGuid)
        parcel.writeString(rID)
        // Nests the operation using its own Parcelable writer and passes the flags through
        // unchanged.
        parcel.writeParcelable(svaOperation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramSVAOperationRequest> =
            object : Parcelable.Creator<ProgramSVAOperationRequest> {
                override fun createFromParcel(parcel: Parcel): ProgramSVAOperationRequest {
                    // Each GUID cast throws if a null string was read, while rID may stay null.
                    // The class loader of SVAOperation lets readParcelable find the concrete
                    // creator. A null operation throws.
                    return ProgramSVAOperationRequest(
                        parcel.readString() as String,
                        parcel.readString() as String,
                        parcel.readString(),
                        parcel.readParcelable<SVAOperation>(SVAOperation::class.java.classLoader)!!
                    )
                }

                override fun newArray(size: Int): Array<ProgramSVAOperationRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
