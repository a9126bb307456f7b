/*
 * Runs a card-reading flow for one member. Once the kernel service connects, a key exchange runs
 * on the IO dispatcher, and then the registration-status activity is launched. Each step hands off
 * through an activity-result launcher, so control moves from callback to callback. The
 * registration status leads either to a program-space read or to biometric identification.
 * Identification leads to a write confirmation, and a successful write leads back to a read. The
 * shared state is rid, which the read intent carries, and progressDialog, which readProgramSpace
 * opens and the read handlers cancel.
 */
package com.valtavik.kyazanga.ui.member

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.sylatix.compass.jwt.JwtRegisterUserResponse
import com.sylatix.compass.kernel.client.service.KernelServiceConsumer
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest
import com.valtavik.kyazanga.utils.BiometricKeyHelper
import com.valtavik.kyazanga.utils.CardHolderData
import com.valtavik.kyazanga.utils.CardReaderDialog
import com.valtavik.kyazanga.utils.SchemaResult
import com.valtavik.kyazanga.utils.SharedSpaceApi
import com.valtavik.kyazanga.utils.SharedSpaceValidationDecryptionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Calendar

/**
 * The member detail screen (DetailActivity) with the member's card: on open it connects to the
 * kernel, exchanges keys and reads the card's registration status. A card registered under the
 * member's rId has its program space read and shown; without program-space data it offers to
 * write the member's profile there. Any other card offers biometric identification, after which
 * the profile is written for the identified rId.
 */
class DetailActivityktl : DetailActivity() {

    /**
     * A getter, so each use calls getKernelService() again instead of holding one instance.
     */
    private val kernelConsumer: KernelServiceConsumer get() = getKernelService()
    /**
     * Lazy, so the API is built on first use, which is inside onCreate's connected callback.
     */
    private val sharedSpaceApi by lazy { SharedSpaceApi(kernelConsumer, "APP_GUID_PLACEHOLDER_2", "APP_GUID_PLACEHOLDER_1") }
    private var cardReaderDialog: CardReaderDialog? = null
    private val biometricKeyHelper = BiometricKeyHelper
    private var progressDialog: ProgressDialog? = null

    /** The rId of the card holder whose program space is read or written. */
    var rid: String = ""

    /**
     * Takes the read path only when all checks pass: an OK result, a RegistrationStatusData extra,
     * program registration, and an rId equal to the stored member's extra. Anything else,
     * including a cancelled activity or a different card holder, leads to the biometric dialog.
     */
    private val registrationStatusLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val status = result.data?.extras?.get("data") as? RegistrationStatusData
        // The member's rId is kept in Product.extra
        if (result.resultCode == Activity.RESULT_OK && status != null && status.isRegisteredInProgram
            && status.rId == database.productDao().findById(farmerId).extra
        ) {
            // rid must be set before readProgramSpace, which reads it when building the intent.
            rid = status.rId!!
            readProgramSpace()
        } else {
            showFarmerProfileMissingDialog()
        }
    }

    private val userIdentificationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The kernel's reply JWT names the identified user's rId as its subject
            val jwt = result.data?.extras?.get("data").toString()
            // Verifies with the kernel key that exchangeKeys stored, so that exchange must have
            // succeeded earlier. The JWT subject becomes rid.
            rid = JwtRegisterUserResponse.ParseBuilder(jwt).setSigningKey(biometricKeyHelper.getKernelKey()!!)
                .build().claims().subject
            lifecycleScope.launch { CardWriteConfirmCoroutine(this@DetailActivityktl) }
        } else {
            Toast.makeText(this, result.data?.getStringExtra("error_msg"), Toast.LENGTH_LONG).show()
        }
    }

    private val programSpaceLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Validation is a suspend call, so it runs in a coroutine bound to this activity's
            // lifecycle.
            lifecycleScope.launch { programSpaceResultCoroutine(result) }
        } else {
            // Nothing in the program space for the member yet
            progressDialog!!.cancel()
            // The read dialog is dismissed first, then the user is offered a write of the profile.
            lifecycleScope.launch { CardWriteConfirmCoroutine(this@DetailActivityktl) }
        }
    }

    private val programSpaceWriteLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A successful write is followed by a fresh read, so the new card content is validated
            // and shown through the same path as any other read.
            readProgramSpace()
        } else {
            Toast.makeText(this, result.data?.getStringExtra("error_msg"), Toast.LENGTH_LONG).show()
        }
    }

    private fun getRegistrationStatusLauncher() = registrationStatusLauncher

    private fun getUserIdentificationLauncher() = userIdentificationLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardReaderDialog = CardReaderDialog(this)
        // Setup continues only on a connected callback. On failure, a log entry is the only effect
        // and no registration check starts.
        connectKernelService("APP_GUID_PLACEHOLDER_2") { connected, _, message ->
            if (connected) {
                lifecycleScope.launch {
                    // The exchange finishes before onCreateCoroutine, so the kernel key is stored
                    // before any identification JWT needs verifying.
                    withContext(Dispatchers.IO) { exchangeKeys(sharedSpaceApi) }
                    onCreateCoroutine()
                }
            } else {
                Log.e("DetailView", "Kernel not connected: $message")
            }
        }
    }

    private fun readProgramSpace() {
        // Opened here and cancelled by every branch of programSpaceLauncher's handler.
        progressDialog = ProgressDialog.show(this, null, "Reading the card...")
        // The read targets the current rid, set earlier by either the registration-status or the
        // identification handler.
        programSpaceLauncher.launch(kernelConsumer.getReadProgramSpaceActivityIntent("APP_GUID_PLACEHOLDER_1", rid, reliantAppGUID))
    }

    fun showProceedDialog(title: String, message: String, rid: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Proceed") { _, _ ->
                val member = database.productDao().findById(farmerId)
                // date of birth is kept as yyyy-MM-dd
                val born = member.imageUrl?.take(4)?.toIntOrNull()
                // Only the first four characters count. A value starting with 1990 and a current
                // year thirty later gives age 30. A missing or non-numeric prefix gives age 0.
                // Month and day are ignored, so before the birthday the age is one year high.
                val age = if (born == null) 0 else Calendar.getInstance().get(Calendar.YEAR) - born
                // The location combines the text currently shown in the sub-county and district
                // views. The holder is serialised with Gson, and that JSON string is both
                // validated and written.
                val holder = CardHolderData(CardHolderData.User(member.barcode, member.sku, member.price, age,
                    "${subCountyView.text}, ${districtView.text}"), null)
                // The write needs coroutines because schema validation suspends.
                lifecycleScope.launch { cardDialogCoroutine(Gson().toJson(holder), rid) }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Checks the data against the program's schema, then writes it to the program space of [rId]'s card. */
    private suspend fun writeSharedSpaceData(api: SharedSpaceApi, data: String, rId: String) {
        // Validation happens before any kernel activity is launched. An Invalid result only shows
        // its reason, and nothing is written.
        val schema = ValidateSharedSpaceCoroutine(api, data)
        if (schema is SchemaResult.Invalid) {
            Toast.makeText(this, schema.reason, Toast.LENGTH_LONG).show()
            return
        }
        // The outcome arrives in programSpaceWriteLauncher's handler.
        programSpaceWriteLauncher.launch(kernelConsumer.getWriteProgramSpaceActivityIntent(
            WriteProgramSpaceDataRequest("APP_GUID_PLACEHOLDER_1", reliantAppGUID, rId, data)))
    }

    private suspend fun cardDialogCoroutine(data: String, rId: String) {
        // Launching an activity and showing a Toast both belong on the main thread, so the write
        // is moved there whatever dispatcher calls this.
        withContext(Dispatchers.Main) {
            writeSharedSpaceData(sharedSpaceApi, data, rId)
        }
    }

    private suspend fun onCreateCoroutine() {
        withContext(Dispatchers.IO) {

            val intent: Intent? = kernelConsumer?.getRegistrationDataActivityIntent(
                "APP_GUID_PLACEHOLDER_1",
                "APP_GUID_PLACEHOLDER_2"
            )
            // The result arrives in registrationStatusLauncher's callback, which chooses between
            // reading and identifying.
            getRegistrationStatusLauncher().launch(intent)
        }
    }

    private fun showFarmerProfileMissingDialog() {
        cardReaderDialog!!.showAlertDialog("Farmer Profile not Found.",
            "Click on the \"CAPTURE BIOMETRIC\" button below to add the farmer's biometric profile to the application.",
            "Capture Biometric", "Cancel",
            {
                // The request JWT lists face and both palms as modalities, with no form factor.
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
                val intent = kernelConsumer.getUserIdentificationActivityIntent(reliantAppGUID, jwtToken, true)
                // The returned JWT is parsed in userIdentificationLauncher's handler.
                getUserIdentificationLauncher().launch(intent)
            },
            {
                // Cancel restarts this screen for the same farmer. With CLEAR_TOP and the standard
                // launch mode, the existing instance is finished and recreated, so the flow starts
                // again from onCreate.
                startActivity(
                    Intent(this, DetailActivityktl::class.java)
                        .putExtra("farmer", farmerId)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            },
            this
        )
    }

    private fun exchangeKeys(api: SharedSpaceApi) {
        // Only the public half of the loaded app key pair is sent in the exchange.
        val keyPair = biometricKeyHelper.loadKeyPair(
            encPublicKey = BiometricKeyHelper.APP_PUBLIC_KEY,
            encPrivateKey = BiometricKeyHelper.APP_PRIVATE_KEY
        )
        // getSessionToken() must be non-null here, or the exchange throws before any request is made.
        val response = api.exchangeKey(
            token = biometricKeyHelper.getSessionToken()!!,
            publicKey = keyPair.public
        )
        // A missing kernel key means the exchange failed
        val kernelPublicKey = response.kernelEncPublicKey
        // On failure the error code is logged and nothing is stored, so a later getKernelKey()
        // call finds no key.
        if (kernelPublicKey == null)
            Timber.tag("DetailView").e(response.errorCode.toString())
        else
            biometricKeyHelper.storeKernelKey(kernelPublicKey)

    }

    private suspend fun programSpaceResultCoroutine(result: ActivityResult) {
        val signedResponse: ReadProgramSpaceDataResponse =
            result.data?.extras?.get("data") as ReadProgramSpaceDataResponse
        Log.d("DetailView", "Received signed JWT from Kernel.")
        // validate yields either an Error, whose message is shown, or a Success, whose data is
        // displayed.
        val decryptedResponse = sharedSpaceApi.validate(signedResponse)
        if (decryptedResponse is SharedSpaceValidationDecryptionResponse.Error) {
            // Both exits cancel the progress dialog opened by readProgramSpace.
            progressDialog!!.cancel()
            Toast.makeText(this, decryptedResponse.message, Toast.LENGTH_LONG).show()
            return
        }
        val success =
            decryptedResponse as SharedSpaceValidationDecryptionResponse.Success
        Log.e("DetailView", "Program Space Data ${success.data}")
        // The validated result is shown before the progress dialog is closed.
        cardReaderDialog!!.showValidationResult(success)
        progressDialog!!.cancel()

    }

}
