package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import com.sylatix.compass.base.BaseResponse
import kotlinx.parcelize.Parcelize

/**
 * BatchBaseResponse is a Parcelable data class that encapsulates the response message from a batch operation.
 * It includes a message field that contains information about the result of the batch operation.
 */
@Parcelize
data class BatchBaseResponse(val message: String = "") : Parcelable

/**
 * Only message is carried over into the batch response.
 */
fun BaseResponse.toBatchBaseResponse() : BatchBaseResponse {
    return BatchBaseResponse(this.message)
}

fun ByteArray.toReadApplicationBlobResponse() : ReadApplicationBlobResponse {
    return ReadApplicationBlobResponse(this)
}
