/*
 * Binds to the kernel service in the CP_KERNEL_SERVICES_PACKAGE package and reports to a
 * ServiceConnectionListener whether the app may use it. connect stores the context and reliant id
 * and builds a bind intent that carries caller details and a ResultReceiver. It then binds to one
 * of two service classes, chosen by PermissionType. When the binder arrives, verifyConnection asks
 * the service to validate the app, then reports success or unbinds and reports the error code. The
 * service can also push an error code through the receiver, which likewise unbinds and notifies
 * the listener.
 */
package com.sylatix.compass.kernel.client.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.ResultReceiver

import com.sylatix.compass.base.Constants
import com.sylatix.compass.base.Errors
import com.sylatix.compass.base.KernelServiceInterface
import com.sylatix.compass.base.ServiceConnectionListener
import com.sylatix.compass.kernel.client.service.KernelServiceConsumerUtil.CP_KERNEL_SERVICES_PACKAGE

import config.PermissionType

import util.ResultReceiverUtil

class KernelClient(
    private var listener: ServiceConnectionListener? = null
) {
    var service: KernelServiceInterface? = null
        private set

    /**
     * The same instance goes to bindService and unbindService, so unbinding matches the binding
     * made in connect.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            service = KernelServiceInterface.Stub.asInterface(binder)
            bound = true
            verifyConnection()
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            service = null
            bound = false
            listener?.onServiceDisconnected()
        }

        // Only notifies; service and bound keep their values here.
        override fun onBindingDied(className: ComponentName) {
            listener?.onServiceDisconnected()
        }

        override fun onNullBinding(className: ComponentName) {
            // Nothing to do when the service hands back a null binder.
        }
    }
    /**
     * Set in connect and read by verifyConnection, so connect must run before any binding
     * succeeds.
     */
    private lateinit var context: Context
    private lateinit var reliantId: String
    private var bound = false

    // Last error code reported while binding to the kernel service.
    private var error = Errors.ERROR_UNABLE_TO_BIND_TO_SERVICE

    /**
     * A listener attached after binding has happened gets onServiceConnected at once instead of
     * waiting for a callback.
     */
    fun setListener(listener: ServiceConnectionListener) {
        if (bound) {
            listener.onServiceConnected()
        }
        this.listener = listener
    }

    fun connect(context: Context, reliantId: String, type: PermissionType) {
        this.context = context
        this.reliantId = reliantId
        // Below API 26 the client never binds and reports ERROR_CODE_OS_VERSION_NOT_COMPATIBLE
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            error = Errors.ERROR_CODE_OS_VERSION_NOT_COMPATIBLE
            listener?.onUnableToBind(error)
            return
        }
        // Handler() takes the calling thread's Looper, so connect must run on a looper thread and
        // results arrive there. Results with another code, or with no "error_code" entry, are
        // ignored.
        val receiver: ResultReceiver = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)
                if (resultCode != Constants.RESULT_CODE_VALIDATION_RESULT_RECEIVER) {
                    return
                }
                if (resultData == null || !resultData.containsKey("error_code")) {
                    return
                }
                error = resultData.getInt("error_code")
                unbind(context)
                listener?.onUnableToBind(error)
            }
        }
        val bindIntent = Intent()
        bindIntent.putExtra("package_name_caller", context.packageName)
        bindIntent.putExtra("validation_result", ResultReceiverUtil.toParcelable(receiver))
        bindIntent.putExtra("reliant_instance_id", reliantId)
        // Must stay equal to the version string sent in validateReliantApp.
        bindIntent.putExtra("client_version_code", "20601")
        bindIntent.putExtra("client_version_name", "2.6.1.LF-SNAPSHOT")

        // LEGACY targets com.sylatix.compass.kernel.service.KernelService, and RUN_TIME targets
        // the same package's KernelServiceV2.
        when (type) {
            PermissionType.LEGACY -> {
                val componentName = ComponentName(CP_KERNEL_SERVICES_PACKAGE,
                    CP_KERNEL_SERVICES_PACKAGE + ".service" + ".KernelService")
                bindIntent.component = componentName
            }
            PermissionType.RUN_TIME -> {
                val componentName = ComponentName(CP_KERNEL_SERVICES_PACKAGE,
                    CP_KERNEL_SERVICES_PACKAGE + ".service" + ".KernelServiceV2")
                bindIntent.component = componentName
            }
        }
        // BIND_AUTO_CREATE starts the service if needed. The Boolean result is ignored, so
        // failures surface only through the connection callbacks or the receiver.
        context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)
    }

    fun clearListener() {
        this.listener = null
    }

    /**
     * Has no effect unless bound, so calling it twice does not call unbindService twice.
     */
    fun unbind(context: Context) {
        if (bound) {
            context.unbindService(connection)
            bound = false
            service = null
        }
    }

    /**
     * Runs inside onServiceConnected and makes a synchronous binder call. Any result other than
     * ERROR_CODE_NO_ERROR unbinds and is passed unchanged to onUnableToBind.
     */
    private fun verifyConnection() {
        service?.let {
            val result = it.validateReliantApp(
                context.packageName,
                reliantId,
                "20601"
            )
            if (result == Errors.ERROR_CODE_NO_ERROR) {
                listener?.onServiceConnected()
            } else {
                unbind(context)
                listener?.onUnableToBind(result)
            }

        }
    }

    companion object
}
