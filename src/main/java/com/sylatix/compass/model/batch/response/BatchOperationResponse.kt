package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * BatchOperationResponse is a Parcelable data class that encapsulates the results of a batch operation.
 * It contains a list of BatchOperationResult objects, each representing the result of an individual operation in the batch.
 */
@Parcelize
data class BatchOperationResponse(
    val data: List<BatchOperationResult>
) : Parcelable
