/*
 * Models one indexed chunk of bytes with a shared flag. It crosses Android parcels as index, chunk
 * length, chunk bytes and flag, and is read back in that same order. Equality and hashing depend
 * on the chunk contents only.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class ApplicationRecord(val index: Int,
                             val chunk: ByteArray,
                             val isShared: Boolean = false): Parcelable {

    /**
     * Index and isShared are ignored here, so records with equal chunks at different indexes
     * compare equal and share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApplicationRecord

        if (!chunk.contentEquals(other.chunk)) return false

        return true
    }

    override fun hashCode(): Int {
        return chunk.contentHashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(this.chunk.size)
        parcel.writeByteArray(this.chunk)
        parcel.writeInt(if (isShared) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationRecord> = object : Parcelable.Creator<ApplicationRecord> {
            override fun createFromParcel(parcel: Parcel): ApplicationRecord {
                val index = parcel.readInt()
                val chunk = ByteArray(parcel.readInt())
                parcel.readByteArray(chunk)
                // Any positive flag reads as shared; writeToParcel only ever emits 1 or 0.
                return ApplicationRecord(index, chunk, parcel.readInt() > 0)
            }

            override fun newArray(size: Int): Array<ApplicationRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

}
