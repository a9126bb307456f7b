package callback

/** Answer of executeKernelUnifiedApi: the kernel's data, or the error as JSON text. */
interface KernelResultCallback {
    fun onSuccess(result: String)

    fun onError(error: String)
}
