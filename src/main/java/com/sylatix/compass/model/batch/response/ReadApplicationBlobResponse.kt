/*
 * Wraps raw bytes as a Parcelable response, built by ByteArray.toReadApplicationBlobResponse.
 */
package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadApplicationBlobResponse(val data: ByteArray) : Parcelable {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null, or any other runtime class including a subclass, is never equal.
        if (javaClass != other?.javaClass) return false

        other as ReadApplicationBlobResponse

        if (!data.contentEquals(other.data)) return false

        return true
    }

    /**
     * The content hash matches content equality, so equal instances behave alike in hash-based
     * collections.
     */
    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
