/*
 * Launches the Intent found in the "unifiedIntent" extra, waits for its result, reports that
 * result through the Messenger passed in the "messenger" extra, then finishes.
 * handleActivityResult turns the result code and extras into a success flag plus a payload.
 * sendResult packs them into a Message bundle under "isSuccess" and "value". The "messenger" extra
 * must be present at start, because the cast throws on null.
 */
package com.sylatix.compass.kernel.client

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.google.gson.Gson
import com.sylatix.compass.base.Errors
import errors.createErrorResponse

internal class KernelClientActivity : AppCompatActivity() {
    private lateinit var messenger: Messenger
    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires.
     */
    private val launcher = registerForActivityResult(StartActivityForResult(), ::handleActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val unifiedIntent = intent.getParcelableExtra<Intent?>("unifiedIntent")
        messenger = intent.getParcelableExtra<Parcelable>("messenger") as Messenger
        // messenger is assigned before launching because the result callback sends through it.
        launcher.launch(unifiedIntent)
    }

    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data?.extras
            if (data != null) {
                // On RESULT_OK only the "unified_data" extra counts as success; a missing key or
                // no extras at all reports an internal kernel error.
                if (data.containsKey("unified_data")) {
                    sendResult(isSuccess = true, value = data["unified_data"])
                } else {
                    sendResult(isSuccess = false, value = createErrorResponse(code = Errors.ERROR_CODE_INTERNAL_ERROR, message = KernelError.MSG_KERNEL_INTERNAL_ERROR))
                }
            } else {
                sendResult(isSuccess = false, value = createErrorResponse(code = Errors.ERROR_CODE_INTERNAL_ERROR, message = KernelError.MSG_KERNEL_INTERNAL_ERROR))
            }
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            val data = result.data?.extras
            if (data != null) {
                // On RESULT_CANCELED the callee's "error_code_message" string is forwarded as the
                // failure payload; otherwise a generic internal error is sent.
                sendResult(isSuccess = false, value = if (data.containsKey("error_code_message")) {
                    data.getString("error_code_message", "")
                } else {
                    createErrorResponse(code = Errors.ERROR_CODE_INTERNAL_ERROR, message = KernelError.MSG_KERNEL_INTERNAL_ERROR)
                })
            } else {
                sendResult(isSuccess = false, value = createErrorResponse(code = Errors.ERROR_CODE_INTERNAL_ERROR, message = KernelError.MSG_KERNEL_INTERNAL_ERROR))
            }
        }
        // Any other result code sends no message, but the activity still finishes.
        finish()
    }

    private fun sendResult(isSuccess: Boolean, value: Any?) {
        // Strings pass through unchanged, other values become JSON via Gson, and null becomes an
        // empty string.
        val data = value?.let { if (it is String) it else Gson().toJson(value) } ?: ""
        val msg = Message.obtain().apply {
            this.data = Bundle().apply {
                putBoolean("isSuccess", isSuccess)
                putString("value", data)
            }
        }
        messenger.send(msg)
    }

    companion object
}
