/*
 * Carries a batch of operations and their identifiers as a hand-written Parcelable. writeToParcel
 * and CREATOR must keep the same field order, because a parcel stores values by position only.
 */
package com.sylatix.compass.model.batch

import android.os.Parcel
import android.os.Parcelable

data class BatchOperationRequest(
    var programGUID: String,
    var reliantAppGuid: String,
    var operations: List<Operations>,
    var shouldContinueOnError: Boolean = false,
    var reliantAppInstanceId: String
): Parcelable {

    /**
     * Lets callers leave out the error flag without named arguments; the flag then defaults to
     * false.
     */
    constructor(
        programGUID: String,
        reliantAppGuid: String,
        operations: List<Operations>,
        reliantAppInstanceId: String
    ) : this(programGUID, reliantAppGuid, operations, false, reliantAppInstanceId)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatchOperationRequest> = object : Parcelable.Creator<BatchOperationRequest> {
            override fun createFromParcel(parcel: Parcel): BatchOperationRequest {
                // Each readString()!! throws if the writer stored null, and the reads follow
                // writeToParcel's order exactly.
                return BatchOperationRequest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ArrayList<Operations>().apply {
                        // The operations are rebuilt using the Operations class loader.
                        parcel.readList(this, Operations::class.java.classLoader)
                    },
                    parcel.readByte() != 0.toByte(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<BatchOperationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(programGUID)
            writeString(reliantAppGuid)
            writeList(operations)
            // Stored as 1 or 0, and the reader treats any nonzero byte as true.
            writeByte(if (shouldContinueOnError) 1.toByte() else 0.toByte())
            writeString(reliantAppInstanceId)
        }
    }
}
