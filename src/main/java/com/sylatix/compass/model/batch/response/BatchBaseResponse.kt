package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * BatchBaseResponse is a Parcelable data class that encapsulates the response message from a batch operation.
 * It includes a message field that contains information about the result of the batch operation.
 */
@Parcelize
data class BatchBaseResponse(val message: String = "") : Parcelable
