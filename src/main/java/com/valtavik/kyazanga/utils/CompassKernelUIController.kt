package com.valtavik.kyazanga.utils

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.sylatix.compass.base.ServiceConnectionListener
import com.sylatix.compass.jwt.JWTRequestModel
import com.sylatix.compass.jwt.JwtRegisterUserRequest
import com.sylatix.compass.jwt.JwtRegisterUserResponse
import com.sylatix.compass.jwt.RegisterUserForBioTokenRequest
import com.sylatix.compass.jwt.RegisterUserForBioTokenResponse
import com.sylatix.compass.kernel.client.service.KernelServiceConsumer
import com.sylatix.compass.model.KeyExchange
import com.sylatix.compass.model.KeyExchangeRequest
import com.sylatix.compass.model.biometrictoken.Modality
import config.KernelServiceConfigurations
import messages.ErrorStrings
import java.security.Key
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.util.Date
import java.util.UUID

/**
 * The app's side of the kernel: the one base class of the kernel-connected screens, and the JWT
 * helper they use.
 */
object CompassKernelUIController {

    /**
     * Owns the screen's KernelServiceConsumer: connects it with the reliant-app GUID, reports the
     * outcome as (connected, code, message) and disconnects when the screen ends.
     */
    open class BaseActivity : AppCompatActivity() {
        private var kernelService: KernelServiceConsumer? = null
        private var compassHelper: CompassHelper? = null
        private var disconnectCallback: (() -> Unit)? = null

        /** The GUID the screen connected with; also the consumer's instance id. */
        var reliantAppGUID: String = ""
            private set

        fun connectKernelService(reliantAppGUID: String, callback: (Boolean, Int?, String?) -> Unit) {
            this.reliantAppGUID = reliantAppGUID
            compassHelper = null
            val consumer = KernelServiceConsumer.Builder(this, reliantAppGUID, KernelServiceConfigurations()).build()
            kernelService = consumer
            consumer.connectKernelService()
            // The SDK drops a listener attached before the first connect; binding is asynchronous,
            // so attaching now hears the outcome.
            consumer.attachListener(object : ServiceConnectionListener {
                override fun onServiceConnected() = callback(true, null, null)
                override fun onServiceDisconnected() {
                    disconnectCallback?.invoke()
                }
                override fun onUnableToBind(reason: Int) = callback(false, reason, getString(ErrorStrings.kernelServiceError))
            })
        }

        fun setDisconnectCallback(callback: () -> Unit) {
            disconnectCallback = callback
        }

        /** The consumer; before any connect, one that is not connected (its calls give null). */
        fun getKernelService(): KernelServiceConsumer =
            kernelService ?: KernelServiceConsumer.Builder(this, reliantAppGUID, KernelServiceConfigurations()).build()
                .also { kernelService = it }

        fun getCompassHelper(): CompassHelper =
            compassHelper ?: CompassHelper(getKernelService(), reliantAppGUID).also { compassHelper = it }

        override fun onDestroy() {
            kernelService?.disconnectKernelService()
            super.onDestroy()
        }
    }

    /**
     * Builds the request JWTs (signed with this app's key) and reads the kernel's replies (checked
     * with the kernel's key). The two keys are swapped once, through the SDK's key exchange, before
     * the first request JWT.
     */
    class CompassHelper(private val kernelService: KernelServiceConsumer, private val instanceId: String) {
        private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        private var kernelKey: PublicKey? = null

        sealed class CompassJWTResponse {
            class Success(val data: String?) : CompassJWTResponse()
            class Error(val message: String?) : CompassJWTResponse()
        }

        private fun signingKey(reliantGuid: String): Key {
            if (kernelKey == null) {
                kernelKey = kernelService.exchangeKeys(
                    KeyExchangeRequest(reliantGuid, instanceId, keyPair.public, KeyExchange.PROGRAM_SPACE)
                ).kernelEncPublicKey
            }
            return keyPair.private
        }

        fun generateBioTokenRegistrationJWT(reliantGuid: String, programGuid: String, consentId: String, modalities: List<Modality>): String {
            val now = Date()
            return JWTRequestModel(
                RegisterUserForBioTokenRequest(reliantGuid, programGuid, consentId, modalities),
                reliantGuid, KERNEL_PACKAGE, now, UUID.randomUUID().toString(), Date(now.time + VALIDITY_MS)
            ).compact(signingKey(reliantGuid))
        }

        fun generateUserIdentificationJWT(reliantGuid: String, programGuid: String, modalities: List<Modality>): String {
            val now = Date()
            return JwtRegisterUserRequest.Builder(reliantGuid, now, UUID.randomUUID().toString(), programGuid)
                .exp(Date(now.time + VALIDITY_MS))
                .aud(KERNEL_PACKAGE)
                .signWith(signingKey(reliantGuid))
                .setModalities(modalities)
                .build()
                .compact()
        }

        /** A kernel reply JWT; its subject is the identified user's rId. */
        fun parseJWT(token: String): CompassJWTResponse = try {
            CompassJWTResponse.Success(
                JwtRegisterUserResponse.ParseBuilder(token).setSigningKey(kernelKey!!).build().claims().subject
            )
        } catch (e: Exception) {
            CompassJWTResponse.Error(e.message)
        }

        fun parseBioTokenResponse(data: String): RegisterUserForBioTokenResponse =
            Gson().fromJson(data, RegisterUserForBioTokenResponse::class.java)

        companion object {
            private const val KERNEL_PACKAGE = "com.sylatix.compass.kernel"
            private const val VALIDITY_MS = 3 * 60 * 1000L
        }
    }
}
