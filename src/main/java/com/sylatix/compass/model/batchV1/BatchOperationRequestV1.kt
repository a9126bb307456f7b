package com.sylatix.compass.model.batchV1

import android.os.Parcel
import android.os.Parcelable

data class BatchOperationRequestV1 @JvmOverloads constructor (

    /*App Guid of calling App (Reliant App)*/
    var reliantAppGuid: String,

    /*For running the operations from this list in sequence, shouldContinueOnError parameter indicates that on an error in execution, rest of the operations in the sequence should continue or abort.
     shouldContinueOnError = true indicates, continue as there was no error (even if the current execution operation failed).
     shouldContinueOnError = false indicates, do not continue*/
    var operations: List<OperationsV1>,

    /*Default value for shouldContinueOnError is false*/
    var shouldContinueOnError: Boolean = false,

    /*To have a unique identification for requesting App (Reliant App)*/
    var reliantAppInstanceId: String
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatchOperationRequestV1> = object : Parcelable.Creator<BatchOperationRequestV1> {
            override fun createFromParcel(parcel: Parcel): BatchOperationRequestV1 {
                // Throws NullPointerException if a null string was written. Both string fields are
                // non-null, so a parcel from writeToParcel never holds one.
                val reliantAppGuid = parcel.readString()!!
                val operations = ArrayList<OperationsV1>()
                parcel.readList(operations, OperationsV1::class.java.classLoader)
                // Any non-zero byte reads back as true for shouldContinueOnError.
                return BatchOperationRequestV1(
                    reliantAppGuid,
                    operations,
                    parcel.readByte() != 0.toByte(),
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<BatchOperationRequestV1?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel: guid, operations list, continue flag as one byte,
     * then instance id. Reordering either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reliantAppGuid)
        parcel.writeList(operations)
        parcel.writeByte(if (shouldContinueOnError) 1 else 0)
        parcel.writeString(reliantAppInstanceId)
    }
}
