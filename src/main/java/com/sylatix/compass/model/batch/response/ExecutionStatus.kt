package com.sylatix.compass.model.batch.response

/**
 * Outcome of each operation; BatchOperationResult defaults to EXECUTED.
 */
enum class ExecutionStatus {
    ABORTED, SKIPPED, EXECUTED
}
