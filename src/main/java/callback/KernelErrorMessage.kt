package callback

import com.google.gson.Gson
import com.sylatix.compass.kernel.client.KernelError

/** Writes a kernel error as the JSON text that KernelResultCallback.onError receives. */
object KernelErrorMessage {
    fun build(code: Int, message: String, extra: String): String = Gson().toJson(KernelError(code, message, extra))
}
