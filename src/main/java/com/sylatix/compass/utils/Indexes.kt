/*
 * Wraps an IntArray as a Parcelable value whose equality and hash follow array content, so two
 * instances holding [1, 2] are equal.
 */
package com.sylatix.compass.utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Indexes(val indexes: IntArray) : Parcelable {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Indexes
        if (!indexes.contentEquals(other.indexes)) return false
        return true
    }

    override fun hashCode(): Int {
        // A content hash keeps hashCode consistent with the content-based equals for hash-based
        // collections.
        return indexes.contentHashCode()
    }
}
