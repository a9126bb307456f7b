package com.valtavik.kyazanga.ui.member

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResult
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.valtavik.kyazanga.utils.SharedSpaceApi
import com.valtavik.kyazanga.utils.SharedSpaceValidationDecryptionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class DetailActivityktl : Activity() {

    private suspend fun cardDialogCoroutine(gson: String, payload: String) {
        withContext(Dispatchers.Main) {
            val api = sharedSpaceApi
            writeSharedSpaceData(api, gson, payload)
        }
    }

    private suspend fun onCreateCoroutine() {
        withContext(Dispatchers.IO) {

            val intent: Intent? = thirdCode?.getRegistrationDataActivityIntent(
                "APP_GUID_PLACEHOLDER_1",
                "APP_GUID_PLACEHOLDER_2"
            )
            getRegistrationStatusLauncher().launch(intent)
        }
    }

    private fun farmerProfileMissingCoroutine() {
        deviceHelper!!.showAlertDialog("Farmer Profile not Found.",
            "Click on the \"CAPTURE BIOMETRIC\" button below to add the farmer's biometric profile to the application.",
            "Capture Biometric", "Cancel",
            {
                // The token asks for face and both palms with FormFactor.NONE; the GUID order is
                // reversed from the registration intent above.
                val jwtToken = biometricKeyHelper.createJwt(
                    "APP_GUID_PLACEHOLDER_2",
                    "APP_GUID_PLACEHOLDER_1",
                    listOf(
                        Modality.FACE,
                        Modality.LEFT_PALM,
                        Modality.RIGHT_PALM
                    ), FormFactor.NONE
                )
                Log.e("DetailView", "JWT here")
                val intent = thirdCode.getUserIdentificationActivityIntent(reliantAppGUID, jwtToken, true)
                getUserIdentificationLauncher().launch(intent)
            },
            {
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of this activity in the task
                // has everything above it cleared, and it restarts for the same farmer.
                startActivity(
                    Intent(this, DetailActivityktl::class.java)
                        .putExtra("farmer", farmerId)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            },
            this
        )
    }

    private fun keyExchangeCoroutine(api: SharedSpaceApi) {
        val kp = biometricKeyHelper.loadKeyPair(
            encPublicKey = "ENC_PUBLIC_KEY_PLACEHOLDER",
            encPrivateKey = "ENC_PRIVATE_KEY_PLACEHOLDER"
        )
        // getSessionToken() must be non-null here, or the exchange throws before any request is made.
        val response = api.exchangeKey(
            token = biometricKeyHelper.getSessionToken()!!,
            publicKey = kp.public
        )
        // A missing kernel key means the exchange failed
        val kernelPublicKey = response.kernelEncPublicKey
        // On failure, only the error code is logged and no kernel key is stored.
        if (kernelPublicKey == null)
            Timber.tag("DetailView").e(response.errorCode.toString())
        else
            biometricKeyHelper.storeKernelKey(kernelPublicKey)

    }

    private suspend fun programSpaceResultCoroutine(result: ActivityResult) {
        val signedResponse: ReadProgramSpaceDataResponse =
            result.data?.extras?.get("data") as ReadProgramSpaceDataResponse
        Log.d("DetailView", "Received signed JWT from Kernel.")
        val api = sharedSpaceApi
        val decryptedResponse = api.validate(signedResponse)
        val success =
            decryptedResponse as SharedSpaceValidationDecryptionResponse.Success
        Log.e("DetailView", "Program Space Data ${success.data}")
        deviceHelper!!.showValidationResult(success)
        progressDialog!!.cancel()

    }

}
