/*
 * Resource ids of the kernel connection error messages, resolved with getString, as BaseActivity
 * does for kernelServiceError.
 */
package messages

import com.valtavik.kyazanga.R

/** String resources of the connection errors (KernelServiceConsumerUtil). */
object ErrorStrings {
    val kernelNotInstalled = R.string.kernel_not_installed
    val kernelServiceNotRunning = R.string.kernel_service_not_running
    val kernelServiceNotBound = R.string.kernel_service_not_bound
    val kernelServiceError = R.string.kernel_service_error
}
