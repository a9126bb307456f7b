/*
 * Fixed result with code -1 and no value, so isSuccess() returns false.
 */
package com.sylatix.compass.model.batch.response

class EmptyOperationResult : OperationResult(
    msg = "Operation Skipped",
    code = -1,
    result = null
)
