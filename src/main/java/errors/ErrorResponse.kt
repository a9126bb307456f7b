package errors

import com.sylatix.compass.kernel.client.KernelError

/** The error value KernelClientActivity sends back (Gson-serialised there). */
fun createErrorResponse(code: Int, message: String): Any = KernelError(code, message)
