/*
 * Pairs one batch operation with its OperationResult and an execution status, parcelled through
 * Parcelize-generated code.
 */
package com.sylatix.compass.model.batchV1.response

import android.os.Parcelable

import com.sylatix.compass.model.batch.response.ExecutionStatus
import com.sylatix.compass.model.batch.response.OperationResult
import com.sylatix.compass.model.batchV1.OperationsV1

import kotlinx.parcelize.Parcelize

/**
 * executionStatus stays mutable and defaults to EXECUTED when a caller omits it.
 */
@Parcelize
data class BatchOperationResultV1 (
    val operation: OperationsV1,
    val result: OperationResult,
    var executionStatus: ExecutionStatus = ExecutionStatus.EXECUTED
): Parcelable
