package com.sylatix.compass.kernel.client

/**
 * Holds an error code with its message and optional extra detail, plus shared message constants
 * for kernel errors.
 */
data class KernelError(
    val errorCode: Int,
    val errorMessage: String,
    val extraErrorMessage: String = ""
) {
    companion object {
        const val MSG_COULD_NOT_PROCESS_REQUEST = "Request could not be processed at this time."
        const val MSG_KERNEL_INTERNAL_ERROR = "ComPass Kernel internal error."
    }
}
