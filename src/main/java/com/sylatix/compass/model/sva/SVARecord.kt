/*
 * Snapshot of a purse: its unit, purse type, transaction count, optional last transaction and
 * current balance. These are parceled in field order, with the purse type stored as its enum
 * ordinal and the last transaction as a nested Parcelable. equals and hashCode cover all five
 * fields.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.ParcelableResponse

public data class SVARecord (
        val unit: String,
        val purseType: SVAPurseType,
        val transactionCount: Int,
        val lastTransaction: SVATransactionData?,
        val currentBalance: Int
        ): ParcelableResponse {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SVARecord

        if (unit != other.unit) return false
        if (purseType != other.purseType) return false
        if (transactionCount != other.transactionCount) return false
        if (lastTransaction != other.lastTransaction) return false
        if (currentBalance != other.currentBalance) return false

        return true
    }

    /**
     * Folds the fields in declaration order with the usual 31 multiplier; a null last transaction
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = unit.hashCode()
        result = 31 * result + purseType.hashCode()
        result = 31 * result + transactionCount
        result = 31 * result + (lastTransaction?.hashCode() ?: 0)
        result = 31 * result + currentBalance
        return result
    }

    /**
     * dest is nullable, and a null dest skips every write through the safe calls.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(unit)
        dest?.writeInt(purseType.ordinal)
        dest?.writeInt(transactionCount)
        // writeParcelable accepts null, so a missing last transaction round-trips as null.
        dest?.writeParcelable(lastTransaction, flags)
        dest?.writeInt(currentBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SVARecord> = object : Parcelable.Creator<SVARecord> {
            override fun createFromParcel(source: Parcel): SVARecord {
                // Reads mirror the write order. A null unit throws, and an out-of-range ordinal
                // throws ArrayIndexOutOfBoundsException from values().
                return SVARecord(source.readString()!!,
                        SVAPurseType.values()[source.readInt()],
                        source.readInt(),
                        source.readParcelable(SVATransactionData::class.java.classLoader),
                        source.readInt()
                )
            }

            override fun newArray(size: Int): Array<SVARecord?> {
                return arrayOfNulls(size)
            }
        }
    }


}
