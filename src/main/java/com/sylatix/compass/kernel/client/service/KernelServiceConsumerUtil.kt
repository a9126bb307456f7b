package com.sylatix.compass.kernel.client.service

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

import com.sylatix.compass.base.Errors

import messages.ErrorStrings

import java.util.Objects

/**
 * Util class for checking the state of the CP Kernel Service.
 */
internal object KernelServiceConsumerUtil {
    const val CP_KERNEL_SERVICES_PACKAGE = "com.sylatix.compass.kernel"

    /**
     * Method will get the default error code depending on whether CP Kernel is installed.
     * @param context context of the App
     * @return error code.
     */
    fun getDefaultErrorCode(context: Context): Int {
        // Returns 10 when the kernel package is missing and 720 when it is installed.
        return if (!isCpKernelServiceInstalled(context)) {
            Errors.ERROR_CODE_KERNEL_NOT_INSTALLED
        } else {
            Errors.ERROR_CODE_UNKNOWN_ERROR
        }
    }

    /**
     * Method gets the Error String according to the state of the Kernel Service.
     * @param context {@link Context} used to resolve the string.
     * @param client {@link KernelClient} instance.
     * @return {@link String} String of the Error.
     */
    fun getErrorString(context: Context, client: KernelClient): String {
        // Checks run from broadest to narrowest: kernel not installed, then neither service class
        // running, then no bound service, and otherwise a general service error.
        val errorStringResourceId: Int = if (!isCpKernelServiceInstalled(context)) {
            ErrorStrings.kernelNotInstalled
        } else if (!isServiceRunning(
                context, "com.sylatix.compass.kernel.service.KernelService")
            && !isServiceRunning(
                context, "com.sylatix.compass.kernel.service.KernelServiceV2")) {
            ErrorStrings.kernelServiceNotRunning
        } else if (client.service == null) {
            ErrorStrings.kernelServiceNotBound
        } else {
            ErrorStrings.kernelServiceError
        }
        return context.getString(errorStringResourceId)
    }

    /**
     * Method will check if the CP Kernel Service is installed in the device
     * @param context context of the consuming app
     * @return true if service is installed or false.
     */
    fun isCpKernelServiceInstalled(context: Context): Boolean {
        var isCpKernelServiceInstalled = false
        try {
            // Flags 0 asks only for basic package info. The NameNotFoundException thrown for an
            // absent package is what leaves the result false.
            context.packageManager.getPackageInfo(CP_KERNEL_SERVICES_PACKAGE, 0)
            isCpKernelServiceInstalled = true
        } catch (exception: PackageManager.NameNotFoundException) {
            // Not installed.
        }
        return isCpKernelServiceInstalled
    }

    /**
     * Method checks if a given service is running.
     * @param context               context of the Service Consumer.
     * @param serviceClassName      name of the class of the Kernel Service.
     * @return {@link Boolean} of whether the service is running.
     */
    fun isServiceRunning(context: Context, serviceClassName: String): Boolean {
        // getSystemService may return null, and requireNonNull turns that into a
        // NullPointerException carrying this message.
        val manager =
            Objects.requireNonNull(
                context.getSystemService(Context.ACTIVITY_SERVICE),
                "null cannot be cast to non-null type android.app.ActivityManager"
            ) as ActivityManager
        // Int.MAX_VALUE asks for every running service the system will report.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Only the class name is compared. The package of the running service is not checked.
            if (serviceClassName == service.service.className) {
                return true
            }
        }
        return false
    }
}
