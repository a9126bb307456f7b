/*
 * Carries an opaque byte payload and a shared flag across Android parcels. It writes the length,
 * then the bytes, then the flag, and reads them back in the same order. Equality and hashing look
 * at the bytes alone.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class ApplicationDataBlock(
    val dataBlob: ByteArray,
    val isShared: Boolean
) : Parcelable {

    /**
     * Only the byte contents decide equality, so two blocks that differ only in isShared count as
     * equal; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApplicationDataBlock

        if (!dataBlob.contentEquals(other.dataBlob)) return false

        return true
    }

    override fun hashCode(): Int {
        return dataBlob.contentHashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.dataBlob.size)
        dest.writeByteArray(this.dataBlob)
        dest.writeInt(if (isShared) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationDataBlock> = object : Parcelable.Creator<ApplicationDataBlock> {
            override fun createFromParcel(parcel: Parcel): ApplicationDataBlock {
                // The size written first lets this array be allocated at exactly the length that
                // readByteArray expects to fill.
                val dataBlob = ByteArray(parcel.readInt())
                parcel.readByteArray(dataBlob)
                return ApplicationDataBlock(dataBlob, parcel.readInt() > 0)
            }

            override fun newArray(size: Int): Array<ApplicationDataBlock?> {
                return arrayOfNulls(size)
            }
        }
    }

}
