@file:JvmName("BatchBaseResponseKt")

package com.sylatix.compass.model.batch.response

import com.sylatix.compass.base.BaseResponse

/**
 * Only message is carried over into the batch response.
 */
fun BaseResponse.toBatchBaseResponse() : BatchBaseResponse {
    return BatchBaseResponse(this.message)
}

fun ByteArray.toReadApplicationBlobResponse() : ReadApplicationBlobResponse {
    return ReadApplicationBlobResponse(this)
}
