/*
 * A request for shared application data records. Like the block request, it names a program GUID,
 * an optional rID and a reliant app GUID, and it adds an array of record indexes. writeToParcel
 * and createFromParcel must keep the same field order. equals and hashCode are overridden so that
 * the index array is compared by content, not by reference.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class ReadSharedApplicationDataRecordRequest @JvmOverloads constructor(
    val programGUID: String?,
    val rID: String? = null,
    val reliantAppGuid: String?,
    val indexes: IntArray
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rID)
        parcel.writeString(reliantAppGuid)
        // The reader uses this count to allocate an IntArray before readIntArray fills it. An
        // empty indexes array writes 0 here.
        parcel.writeInt(indexes.size)
        parcel.writeIntArray(indexes)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The generated data-class equals would compare IntArray by reference. Using contentEquals
     * makes two requests whose separate arrays both hold [1, 2] equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReadSharedApplicationDataRecordRequest

        if (programGUID != other.programGUID) return false
        if (rID != other.rID) return false
        if (reliantAppGuid != other.reliantAppGuid) return false
        if (!indexes.contentEquals(other.indexes)) return false

        return true
    }

    /**
     * Matches equals: contentHashCode gives equal index arrays the same hash, and each null string
     * field contributes 0 before the multiply-by-31 fold.
     */
    override fun hashCode(): Int {
        var result = programGUID?.hashCode() ?: 0
        result = 31 * result + (rID?.hashCode() ?: 0)
        result = 31 * result + (reliantAppGuid?.hashCode() ?: 0)
        result = 31 * result + indexes.contentHashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReadSharedApplicationDataRecordRequest> =
            object : Parcelable.Creator<ReadSharedApplicationDataRecordRequest> {
                override fun createFromParcel(parcel: Parcel): ReadSharedApplicationDataRecordRequest {
                    val programGUID = parcel.readString()
                    val rID = parcel.readString()
                    val reliantAppGuid = parcel.readString()
                    // The length is written separately before the array itself
                    val indexes = IntArray(parcel.readInt())
                    // readIntArray fills the array sized from the count read above, so that count
                    // must agree with the length that writeIntArray wrote.
                    parcel.readIntArray(indexes)
                    return ReadSharedApplicationDataRecordRequest(programGUID, rID, reliantAppGuid, indexes)
                }

                override fun newArray(size: Int): Array<ReadSharedApplicationDataRecordRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
