package com.sylatix.compass.model.batch.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Open so subclasses such as EmptyOperationResult can fix code and msg. Any non-zero code counts
 * as failure.
 */
@Parcelize
open class OperationResult(
    val result: @RawValue Any?, // Result of the operation, can be any type
    val code: Int = 0, // Status code representing the result of the operation
    val msg: String = "" // Message describing the result of the operation, default is empty string
) : Parcelable {

    // Function to check if the operation was successful based on the status code
    fun isSuccess() = code == 0 // Success is defined as the status code being 0
}
