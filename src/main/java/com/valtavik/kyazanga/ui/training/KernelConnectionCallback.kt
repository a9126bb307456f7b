/*
 * Receives the kernel connection outcome from AttendanceActivityKTL.onCreate and only logs it: as
 * debug on success, or as an error with code and message.
 */
package com.valtavik.kyazanga.ui.training

import android.util.Log

internal object KernelConnectionCallback {
    fun onKernelConnected(isConnected: Boolean, errorCode: Int?, errorMessage: String?):
            Unit {
        if (isConnected) {
            Log.d(AttendanceActivityKTL.TAG, "Connected to Kernel successfully")
        } else {
            Log.e(AttendanceActivityKTL.TAG, "Could not connect to Kernel. Code: $errorCode. Message: $errorMessage")
        }
    }
}
