/*
 * A request that carries a program GUID, a reliant app GUID, an optional rID and a raw byte block
 * through an Android Parcel. Reading mirrors writing field by field, and the block is written with
 * an explicit length before the bytes. equals and hashCode are overridden so the byte block
 * compares by content.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class WriteSharedApplicationDataBlockRequest (
    val programGUID: String,
    val rID: String? = null,
    val reliantAppGuid: String,
    val appDataBlock: ByteArray
) : Parcelable {
    /**
     * Builds a request with rID left null.
     */
    constructor(programGUID:String,
                reliantAppGuid: String,
                appDataBlock: ByteArray
    ) : this (programGUID, null, reliantAppGuid, appDataBlock)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WriteSharedApplicationDataBlockRequest> = object : Parcelable.Creator<WriteSharedApplicationDataBlockRequest> {
            override fun createFromParcel(`in`: Parcel): WriteSharedApplicationDataBlockRequest {
                // The !! asserts throw if the parcel holds null for either non-null GUID.
                val programGUID = `in`.readString()!!
                val rID = `in`.readString()
                val reliantAppGuid = `in`.readString()!!
                // The length that writeToParcel writes sizes the array. readByteArray then fills
                // it and throws if its own stored length differs, so both counts must agree.
                val size = `in`.readInt()
                val appDataBlock = ByteArray(size)
                `in`.readByteArray(appDataBlock)

                return WriteSharedApplicationDataBlockRequest(programGUID, rID, reliantAppGuid, appDataBlock)
            }

            override fun newArray(size: Int): Array<WriteSharedApplicationDataBlockRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rID)
        parcel.writeString(reliantAppGuid)
        parcel.writeInt(appDataBlock.size)
        parcel.writeByteArray(appDataBlock)
    }

    /**
     * Generated data-class equality compares a ByteArray by reference. With contentEquals, two
     * requests holding separate arrays [1, 2] are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WriteSharedApplicationDataBlockRequest

        if (programGUID != other.programGUID) return false
        if (rID != other.rID) return false
        if (reliantAppGuid != other.reliantAppGuid) return false
        if (!appDataBlock.contentEquals(other.appDataBlock)) return false

        return true
    }

    /**
     * Mirrors equals: contentHashCode gives equal requests the same hash, and a null rID adds 0.
     */
    override fun hashCode(): Int {
        var result = programGUID.hashCode()
        result = 31 * result + (rID?.hashCode() ?: 0)
        result = 31 * result + reliantAppGuid.hashCode()
        result = 31 * result + appDataBlock.contentHashCode()
        return result
    }
}
