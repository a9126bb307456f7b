package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import com.sylatix.compass.model.batch.Operations
import kotlinx.parcelize.Parcelize

/**
 * BatchOperationResult is a Parcelable data class that represents the result of an individual operation in a batch.
 * It includes the operation performed, the result of that operation, and the status of the execution.
 * This class is used to provide detailed information about each operation's outcome within a batch process.
 */

@Parcelize
data class BatchOperationResult(
    val operation: Operations,
    val result: OperationResult,
    var executionStatus: ExecutionStatus = ExecutionStatus.EXECUTED
) : Parcelable
