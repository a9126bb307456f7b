/*
 * Runs the consent and enrolment screen for one member. Accept appears only when both consent
 * switches are on; pressing it saves a biometric consent and starts biometric registration. Each
 * kernel step is a separate activity with its own result launcher. Each callback either writes ids
 * back onto the member row from AppDatabase or opens the next step, so the chain runs:
 * registration, then writing the profile to a card, then optionally a passcode. The fields
 * consentId, rId, passcode and passcodeRequested carry values between callbacks, and success,
 * decline and several error paths end by opening DetailActivityktl with the local member id under
 * "farmer".
 */
package com.valtavik.kyazanga.ui.member

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.sylatix.compass.base.ConsentValue
import com.sylatix.compass.base.EnrolmentStatus
import com.sylatix.compass.base.Errors
import com.sylatix.compass.base.OperationMode
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.card.VerifyPasscodeRequest
import com.sylatix.compass.model.card.VerifyPasscodeResponse
import com.sylatix.compass.model.consent.Consent
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.CompassKernelUIController

/**
 * Extends the kernel UI base activity, from which getKernelService, getCompassHelper and
 * connectKernelService come; onCreate starts the kernel connection before any button can call the
 * kernel.
 */
class ConsentActivity : CompassKernelUIController.BaseActivity() {
    /**
     * Assigned in onCreate before any listener is attached; updateAcceptButtonVisibility reads
     * both switches and the button, so it must not run before these assignments.
     */
    private lateinit var privacyPolicySwitch:Switch
    private lateinit var biometricConsentSwitch:Switch
    private lateinit var acceptButton: Button
    /**
     * Read from the "member_id" extra in onCreate; every callback reloads the member row with
     * findByCategoryId(memberId) instead of keeping a copy, then writes it back through insert.
     */
    private var memberId:Int = 0
    /** The member's local id, which the detail screen reads as "farmer" (memberId is the server id). */
    private var farmerId:Int = 0
    /**
     * Shows the error alerts in the card, profile and passcode callbacks; the null-safe calls show
     * nothing if a result arrives before onCreate assigns it.
     */
    private var uiHelper: AlertHelper? = null
    private var uiHelperWithActivity: AlertHelper? =null
    /**
     * Assigned in onCreate; callbacks use safe calls, so a null database skips the member update
     * silently.
     */
    private var database: AppDatabase? = null



    /**
     * Launchers are property initializers so they are registered before the activity starts, as
     * the Activity Result API requires; their lambdas run only on a result, by which time the
     * fields declared further down are initialized.
     */
    private val cardRegistrationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // An OK result must carry a "data" string; the !! throws otherwise.
            rId = result.data?.getStringExtra("data")!!
            val member = database?.productDao()?.findByCategoryId(memberId)
            Log.d(TAG, "getRegisterBasicUserActivityIntent: User: " + member)

            if (member != null) {
                // extra holds the registration id and reference the consent id;
                // writeProfileLauncher later reads the id back from member.extra.
                member.setExtra(rId)
                member.setReference(consentId)
                database?.productDao()?.insert(member)
            }
            Log.d(
                TAG,
                "getRegisterBasicUserActivityIntent: Passcode authenticated user created. rID: $rId ConsentId $consentId"
            )
        } else {
            // Failed kernel results may carry error_code and error_msg extras; a missing intent or
            // bundle falls back to 0 and empty text, the same pattern every launcher here uses.
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            Log.e(TAG, "Error Calling getRegisterBasicUserActivityIntent. Code: $errorCode. Message: $errorMessage")
            uiHelper?.showAlert("Error","Error Calling getRegisterBasicUserActivityIntent. Code: $errorCode. Message: $errorMessage")
        }
    }

    /**
     * Stores the returned consumer device id as the member's manufacturer and marks it inactive,
     * then chains to writing the passcode from the passcode field against the id saved on the
     * member.
     */
    private val writeProfileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val stringData = result.data?.getStringExtra("data")!!
            val member = database?.productDao()?.findByCategoryId(memberId)
            if (member != null) {
                member.setManufacturer(stringData)
                member.setActive(false)
                database?.productDao()?.insert(member)
            }

            Log.d("ConsentActivity", "getWriteProfileActivityIntent: Consumer Device Id: $stringData")

            // Snapshot of the field so the checks and the write below all use one value.
            val passcode = this.passcode

            if (TextUtils.isDigitsOnly(passcode) || passcode.length == 6) {
                Log.d(TAG, "rID check "+rId)
                // Uses the id persisted on the member row, not the rId field, so only a row
                // already filled by a registration callback can get a passcode written.
                if (member?.extra != null) {
                    val writePasscodeIntent = getKernelService()?.getWritePasscodeActivityIntent(
                        passcode,
                        member?.extra.toString(),
                        "PLACEHOLDER_GUID_1"
                    )

                    if (member != null) {
                        // The passcode is saved as the summary before the card write starts, so it
                        // is kept even if writePasscodeLauncher reports a failure.
                        member.setSummary(passcode)
                        member.setActive(false)
                        database?.productDao()?.insert(member)
                    }

                    writePasscodeLauncher.launch(writePasscodeIntent)
                } else {
                    uiHelper?.showAlert("Error","Card write failed, RID is null")
                }
            } else {
                Log.e("ConsentActivity", "Passcode validation failed")
                uiHelper?.showAlert("Error","Passcode validation failed")

            }
        } else {
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            Log.e(
                "ConsentActivity",
                "Error Calling getWriteProfileActivityIntent. Code: $errorCode. Message: $errorMessage"
            )
            uiHelper?.showAlert("Error","Error Calling getWriteProfileActivityIntent. Code: $errorCode. Message: $errorMessage")

        }
    }

    /**
     * Last step of the passcode path: success shows a dialog whose Okay opens the detail screen,
     * failure shows an alert and leaves the user here.
     */
    private val writePasscodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {

            Log.d(
                "ConsentActivity",
                "getWritePasscodeActivityIntent: Successfully written passcode to card."
            )

            showResultDialog("Success","Passcode complete.")
        } else {
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            Log.e(
                "ConsentActivity",
                "Error Calling getWritePasscodeActivityIntent. Code: $errorCode. Message: $errorMessage"
            )
            uiHelper?.showAlert("Error","Error Calling getWritePasscodeActivityIntent. Code: $errorCode. Message: $errorMessage")
        }
    }

    /**
     * Receives the registration data requested by the Read Card button; the outcome is only
     * written to the log at error level, never shown to the user.
     */
    private val readCardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        var message = ""
        if (result.resultCode == RESULT_OK) {
            // The "data" extra is cast with as, so a missing or different value throws here.
            var registrationStatus = result.data?.extras?.get("data") as RegistrationStatusData
            if (!registrationStatus.isRegisteredInProgram) {
                message = "User not registered in program. Register user first."
            } else if (registrationStatus.isRegisteredInProgram) {
                message =
                    "User registered in program. Getting Details.." + registrationStatus.rId
            } else {
                if (registrationStatus.authMethods.authType.contains(
                        AuthenticationType.BIO
                    )
                ) {
                    Log.d("ConsentActivity", "User has biometric authentication. Authenticating via biometrics")
                } else if (registrationStatus.authMethods.authType.contains(
                        AuthenticationType.CARD_PRESENT
                    )
                ) {
                    Log.d("ConsentActivity", "User has card authentication. Authenticating via card")
                } else if (registrationStatus.authMethods.authType.contains(
                        AuthenticationType.PASSCODE
                    )
                ) {
                    Log.d(
                        "ConsentActivity",
                        "User has passcode authentication. Authenticating via passcode"
                    )

                    val passcode = "123456"

                    if (TextUtils.isDigitsOnly(passcode)) {
                        val verifyPasscodeRequest = VerifyPasscodeRequest(passcode, "PLACEHOLDER_GUID_1")

                        val verifyPasscodeIntent = getKernelService()?.getVerifyPasscodeActivityIntent(verifyPasscodeRequest)

                        verifyPasscodeLauncher.launch(verifyPasscodeIntent)
                    }
                }
                return@registerForActivityResult
            }
        } else {
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            message = "Error calling Kernel API. Code: $errorCode Message: $errorMessage"
        }
        Log.e("ConsentActivity", message)
    }

    /**
     * Handles the passcode check started from readCardLauncher; an authenticated response returns
     * early and every other outcome is logged as an error.
     */
    private val verifyPasscodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        var statusMessage = ""
        if (result.resultCode == RESULT_OK) {

            val responseData =
                result.data?.extras?.getParcelable<VerifyPasscodeResponse>(
                    "data"
                )
            // A missing response counts as not authenticated.
            var authenticated = false
            if (responseData != null) {
                authenticated = responseData.status
            }

            if (authenticated) {
                Log.d(TAG, "User authenticated successfully. Proceed to offer service.")
                return@registerForActivityResult
            } else {
                // Stays null when the response or its counter is missing, and then prints as null
                // in the message.
                var retryCount: Int? = null
                if (responseData != null) {
                    retryCount =
                        responseData.counter?.retryCount
                }
                statusMessage =
                    "Authentication failed. Passcode retry attempts remaining $retryCount"
            }
        } else {
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            statusMessage = "Error Calling getRegisterUserActivityIntent. Code: $errorCode. Message: $errorMessage"

        }
        Log.e(TAG, statusMessage)
    }

    /**
     * Handles the registration started by Accept; the "data" string is parsed by the compass
     * helper into the id and an enrolment status that picks the next step.
     */
    private val bioRegistrationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Log.d(
            TAG,
            "getRegisterUserForBioTokenActivityIntent: 0 Biometric user created. rID : PLACEHOLDER_GUID_1"
        )
        if (result.resultCode == RESULT_OK) {
            val userDetails = result.data?.getStringExtra("data")!!
            val registerUserForBioTokenResponse = getCompassHelper().parseBioTokenResponse(userDetails)
            // Kept in the field because promptPasscode and the retry path in bioProfileLauncher
            // read rId, not the value passed to showProceedDialog.
            rId = registerUserForBioTokenResponse.rId
            Log.d(
                TAG,
                "getRegisterUserForBioTokenActivityIntent: 1 Biometric user created. rID: $rId : PLACEHOLDER_GUID_1"
            )
            when (registerUserForBioTokenResponse.enrolmentStatus) {
                // New enrolment: stores the id, consentId and the tag BIOMETRIC on the member,
                // then offers to write the profile to a card.
                EnrolmentStatus.NEW -> {
                    val userDetail = database?.productDao()?.findByCategoryId(memberId)
                    if (userDetail != null) {
                        userDetail.setExtra(rId)
                        userDetail.setReference(consentId)
                        userDetail.setNote("BIOMETRIC")
                        database?.productDao()?.insert(userDetail)
                    }
                    Log.d(
                        TAG,
                        "getRegisterUserForBioTokenActivityIntent: Biometric user created. rID: $rId : PLACEHOLDER_GUID_1"
                    )
                    showProceedDialog(rId, "To Create a card for this profile. Click Proceed")
                }

                // Biometrics matched an existing user; the operator can instead register a basic
                // user, whose callback turns on passcodeRequested.
                EnrolmentStatus.EXISTING -> {
                    val alertDialog = AlertDialog.Builder(this)
                        .setTitle("User Existing")
                        .setMessage("If you believe this is a new user, click on CREATE BASIC PROFILE button to continue.")
                        .setPositiveButton("CREATE BASIC PROFILE") { _, _ ->
                            launchBasicUserRegistration()
                        }
                        .setNegativeButton("Cancel") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                    alertDialog.show()

                }

                else -> {
                    // Any other status ends in an error dialog whose OK returns to the detail
                    // screen.
                    Log.e(TAG, "Error getting enrollment status")
                    showErrorDialog("Error", "Error getting enrollment status")
                }
            }
        } else {
            // A failed registration is only logged; the consent screen stays open so Accept can be
            // pressed again.
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            Log.e(
                TAG, "Error Calling getRegisterUserForBioTokenActivityIntent. Code: $errorCode. Message: $errorMessage"
            )
        }

    }

    /**
     * Each button cancels the dialog before running its callback, so the callback can open another
     * dialog or activity with this one already closed; ctx is the context the builder uses.
     */
    private fun showConfirmDialog(title: String, message: String, positiveButtonText: String, negativeButtonText: String, positiveButtonCallback: () -> Unit, negativeButtonCallback: () -> Unit, ctx: Context) {
        val alertDialog = AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonText) { dialog, _ ->
                dialog.cancel()
                positiveButtonCallback()
            }
            .setNegativeButton(negativeButtonText) { dialog, _ ->
                dialog.cancel()
                negativeButtonCallback()
            }
            .create()

        alertDialog.show()
    }
    /**
     * Result of writing the profile to the card, started only from showProceedDialog. Success
     * stores the consumer device id, sets the visible, hidden and archived flags, clears active,
     * and passcodeRequested then decides between a passcode prompt and ending the flow.
     */
    private val bioProfileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
         if(result.resultCode  == RESULT_OK){
            var consumerDeviceId = result.data?.getStringExtra("data")!!
            val member = database?.productDao()?.findByCategoryId(memberId)

             if (member != null) {
                 member.setManufacturer(consumerDeviceId)
                 member.setVisible(true)
                 member.setHidden(true)
                 member.setArchived(true)
                 member.setActive(false)
                 database?.productDao()?.insert(member)
             }

             Log.d(
                 "ConsentActivity",
                 "getWriteProfileActivityIntent: Consumer Device Id: $consumerDeviceId"
             )
             // Only basicUserLauncher sets passcodeRequested, so a biometric-only enrolment ends
             // at the success dialog.
             if (passcodeRequested){
                 promptPasscode()
             } else {
                 showResultDialog("Success","Biometric registration complete.")
             }

        } else {

            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

            Log.e("ConsentActivity","Error Calling getWriteProfileActivityIntent. Code: $errorCode. Message: $errorMessage")

            // These two codes send the operator to biometric capture; the user identification
            // result goes back through showProceedDialog and so returns here.
            if(errorCode == Errors.ERROR_CODE_INSUFFICIENT_DATA || errorCode == Errors.ERROR_CODE_AUTH_METHOD_BIOMETRIC_BUT_NO_HASHES) {
                this.showConfirmDialog(
                    "Farmer Profile not Found.",
                    "Click on the \"CAPTURE BIOMETRIC\" button below to add the farmer's biometric profile to the application.",
                    "Capture Biometric",
                    "Cancel",
                    {
                        // Asks for the same three modalities that Accept uses for registration.
                        val understandingUserJwt = getCompassHelper().generateUserIdentificationJWT(
                            "PLACEHOLDER_GUID_2",
                            "PLACEHOLDER_GUID_1",
                            listOf(Modality.FACE, Modality.LEFT_PALM, Modality.RIGHT_PALM)
                        )
                        val userIdentificationActivityIntent = getKernelService().getUserIdentificationActivityIntent(
                            reliantAppGUID,
                            understandingUserJwt,
                            true
                        )
                        userIdentificationLauncher.launch(userIdentificationActivityIntent)
                    },
                    {
                        // Cancel leaves the flow for the member's detail screen.
                        val intent = Intent(this, DetailActivityktl::class.java)
                        intent.putExtra("farmer", farmerId) // Clé et valeur
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Évite les doublons si l'activité est déjà ouverte
                        this.startActivity(intent)
                    },
                    this
                )
            } else {
                database?.productDao()?.findByCategoryId(memberId)

                // Any other error offers a retry with the rId field; Proceed relaunches the card
                // write, so the loop repeats until success, one of the two codes above, or Cancel.
                this.showProceedDialog(rId, "Sorry Code: $errorCode, Please try again. Place the card at the NFC Point and Click \"Proceed\" to write to card")
            }
        }
    }
    /**
     * Set by Accept from the saved consent and stored as the member's reference by the
     * registration callbacks; stays empty until Accept is pressed.
     */
    private var consentId: String = ""
    /**
     * Latest registration id, written by cardRegistrationLauncher, bioRegistrationLauncher and
     * basicUserLauncher; promptPasscode and the bioProfileLauncher retry read it.
     */
    private var rId: String = ""
    /**
     * Set from the dialog in promptPasscode and read by writeProfileLauncher.
     */
    private var passcode: String = ""
    /**
     * Only basicUserLauncher sets this to true and nothing here resets it, so after a basic user
     * is registered every later successful card write prompts for a passcode.
     */
    private var passcodeRequested: Boolean = false

    /**
     * Called from onCreate and from both switch listeners. INVISIBLE keeps the button's space in
     * the layout; for example, policy on with biometric off gives INVISIBLE, and both on gives
     * VISIBLE.
     */
    private fun updateAcceptButtonVisibility() {
        val isPolicyChecked = privacyPolicySwitch.isChecked
        val isBioConsentChecked = biometricConsentSwitch.isChecked

        if (isPolicyChecked && isBioConsentChecked) {
            acceptButton.visibility = View.VISIBLE
        } else {
            acceptButton.visibility = View.INVISIBLE

        }
    }

    /**
     * Called only from the EXISTING enrolment dialog; builds a basic-user request with
     * FormFactor.NONE and hands the kernel intent to basicUserLauncher.
     */
    private fun launchBasicUserRegistration() {
        val chosenAuthType = "PLACEHOLDER_GUID_1"

        val registerBasicUserRequestV2 = RegisterBasicUserRequestV2(chosenAuthType, FormFactor.NONE)

        val intent = getKernelService().getRegisterBasicUserActivityIntent(registerBasicUserRequestV2)

        basicUserLauncher.launch(intent)
    }

    /**
     * Success stores the new id in rId and on the member with consentId as reference, sets
     * passcodeRequested, and offers the card write. A cancel is only logged, and other result
     * codes match no branch and do nothing.
     */
    private val basicUserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val newRId = result.data?.extras?.get("data").toString()
                rId = newRId
                passcodeRequested = true
                Log.d(TAG, "RID: $newRId PGUID: PLACEHOLDER_GUID_1")
                val member = database?.productDao()?.findByCategoryId(memberId)
                Log.d(
                    TAG,
                    "save RID: $newRId PGUID: PLACEHOLDER_GUID_1 Con:$consentId Member $memberId"
                )
                if (member != null) {
                    member.setExtra(newRId)
                    member.setReference(consentId)
                    database?.productDao()?.insert(member)
                }
                showProceedDialog(newRId, "To Create a card for this profile. Click Proceed")
                Log.e(
                    TAG,
                    "getRegisterUserForBioTokenActivityIntent: User already registered in program. User Details: $newRId PGUID PLACEHOLDER_GUID_1"
                )
            }

            RESULT_CANCELED -> {
                val errorCode = result.data?.extras?.getInt("error_code") ?: 0
                val errorMessage = result.data?.extras?.getString("error_msg") ?: ""
                Log.e(
                    TAG,
                    "Error Calling getUserBasicUserProfileStartForResult. Code: $errorCode. Message: $errorMessage"
                )
            }
        }
    }
    /**
     * Started from the capture choice in bioProfileLauncher and exposed through
     * getUserIdentificationLauncher. A parsed JWT supplies the id that the proceed dialog writes
     * to the card; the rId field is not updated from it.
     */
    private val userIdentificationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val userDetails = result.data?.extras?.get("data").toString()
                val userJwtValue =
                    getCompassHelper().parseJWT(userDetails)
                when (userJwtValue) {
                    is CompassKernelUIController.CompassHelper.CompassJWTResponse.Success ->
                        showProceedDialog(userJwtValue.data!!, "To Create a card for this profile. Click Proceed")
                    is CompassKernelUIController.CompassHelper.CompassJWTResponse.Error ->
                        showErrorDialog("Error", "Error reading the user identification. Message: ${userJwtValue.message}")
                }
            }

            RESULT_CANCELED -> {
                val errorCode = result.data?.extras?.getInt("error_code") ?: 0
                val errorMessage = result.data?.extras?.getString("error_msg") ?: ""

                Log.e(TAG, "Error Calling getUserIdentificationActivityIntent. Code: $errorCode. Message: $errorMessage")

            }
        }
    }
    /**
     * Not cancelable, so back or an outside touch cannot dismiss it; the only way out is OK, which
     * opens the detail screen.
     */
    private fun showErrorDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setPositiveButton("OK") { _, _ -> openDetailScreen()}
        }
        builder.create().show()
    }
    /**
     * Shows the large_text string resource in a TermsDialogFragment under the tag
     * terms_and_conditions_popup.
     */
    private fun showTermsPopup(ctx: ConsentActivity, view:View) {
        val termsText = ctx.getString(R.string.large_text) // fetch body
        TermsDialogFragment.FACTORY.newInstance(termsText).show(ctx.supportFragmentManager, "terms_and_conditions_popup")
    }

    /**
     * Same as showTermsPopup with the biometric_privacy_notice text; the distinct tag keeps the
     * two dialogs apart in the fragment manager.
     */
    private fun showPrivacyNoticePopup(ctx: ConsentActivity, view:View) {
        val privacyNoticeText = ctx.getString(R.string.biometric_privacy_notice) // fetch body
        TermsDialogFragment.FACTORY.newInstance(privacyNoticeText).show(ctx.supportFragmentManager, "biometric_privacy_notice_popup")
    }

    /**
     * Wires the views, loads the member, starts the kernel connection and attaches the Accept,
     * Decline and Read Card handlers. The switch fields must be assigned before
     * updateAcceptButtonVisibility first runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concent)
        database = AppDatabase.getInstance(this)
        uiHelper = AlertHelper(this)
        uiHelperWithActivity = AlertHelper(this,this)
        acceptButton= findViewById<Button>(R.id.buttonAccept)
        val btnDecline = findViewById<Button>(R.id.buttonDecline)
        val btnReadCard = findViewById<Button>(R.id.btnReadCard)
        val text_member_info = findViewById<TextView>(R.id.tvMember)
        val termsLink = findViewById<TextView>(R.id.desc_community_pass_biometric_consent)
        val privacyPolicyLink = findViewById<TextView>(R.id.desc_community_pass_privacy_policy)
        privacyPolicySwitch = findViewById<Switch>(R.id.community_pass_privacy_policy_consent_switch)
        biometricConsentSwitch = findViewById<Switch>(R.id.community_pass_biometric_consent_switch)

        termsLink.setOnClickListener {
           showTermsPopup(this,it)
        }
        privacyPolicyLink.setOnClickListener {
            showPrivacyNoticePopup(this,it)
        }

        // Hidden first, then recomputed from the switches' state as inflated from the layout.
        acceptButton.visibility = View.INVISIBLE
        updateAcceptButtonVisibility()

        // Both switches share one handler, so flipping either re-evaluates the pair.
        privacyPolicySwitch.setOnCheckedChangeListener { compoundButton, _ ->
            updateAcceptButtonVisibility()
        }

        biometricConsentSwitch.setOnCheckedChangeListener { compoundButton, _ ->
            updateAcceptButtonVisibility()
        }

        // A missing extra gives 0, which is then looked up like any other id.
        memberId = intent.getIntExtra("member_id",0)
        Log.d(TAG, ": User id: $memberId")

        // The row's barcode and sku are shown to the operator, and its id becomes farmerId for
        // every later detail screen.
        val member = database!!.productDao().findByCategoryId(memberId)
        text_member_info.text = "Create a card for the member: ${member.barcode} ${member.sku}"
        farmerId = member.id

        // The connection outcome is only logged; no button is disabled when it fails.
        connectKernelService("PLACEHOLDER_GUID_2") { connected, errorCode, errorMessage ->
            if (connected) {
                Log.d(TAG, "Connected to Kernel successfully")
            }
            if (connected == false) {
                Log.e(TAG, "Could not connect to Kernel. Code: $errorCode. Message: $errorMessage")
            }
        }

        btnReadCard.setOnClickListener {
            Toast.makeText(this, "Read card initiated.",Toast.LENGTH_SHORT).show()

            val registrationDataIntent = getKernelService()?.getRegistrationDataActivityIntent("PLACEHOLDER_GUID_1", "PLACEHOLDER_GUID_2")
            readCardLauncher.launch(registrationDataIntent)
        }
        // Read Card is hidden right after its listener is attached, so it cannot be tapped unless
        // something else makes it visible.
        btnReadCard.setVisibility(View.INVISIBLE)


        // Saves an ACCEPT consent through the kernel service, keeps its id in consentId, then
        // builds a registration JWT over the face and both palms with that id and launches
        // bioRegistrationLauncher. consentId is set before the launch because the NEW branch
        // stores it on the member.
        acceptButton.setOnClickListener{


            val consent =
                Consent(
                    ConsentValue.ACCEPT,
                    "PLACEHOLDER_GUID_1"
                )
            Toast.makeText(this, "Accept Consent.",Toast.LENGTH_SHORT).show()

            val consentResponse = getKernelService()?.saveBiometricConsent(consent)

            consentId = consentResponse?.consentId.toString()
            val biometricRegistrationRequestJwt = getCompassHelper().generateBioTokenRegistrationJWT(
                "PLACEHOLDER_GUID_2",
                "PLACEHOLDER_GUID_1",
                consentId,
                listOf(
                    Modality.FACE, Modality.LEFT_PALM, Modality.RIGHT_PALM
                )
            )

            val bioRegistrationIntent = getKernelService()?.getRegisterUserForBioTokenActivityIntent(
                biometricRegistrationRequestJwt,
                "PLACEHOLDER_GUID_2",
                OperationMode.BEST_AVAILABLE
            )
            bioRegistrationLauncher.launch(bioRegistrationIntent)
        }
        // Decline skips enrolment and opens the member's detail screen.
        btnDecline.setOnClickListener {
            val intent = Intent(this, DetailActivityktl::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("farmer", farmerId) // Clé et valeur
            this.startActivity(intent)
        }
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a detail screen is already in the task, it is brought
     * forward and the activities above it, this one included, are finished.
     */
    private fun openDetailScreen() {
        val intent = Intent(this, DetailActivityktl::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("farmer", farmerId)
        startActivity(intent)
    }

    /**
     * Called only from bioProfileLauncher when passcodeRequested is set. OK saves the text in
     * passcode, tags the member BASIC, and writes the passcode to the card for the rId field
     * through writePasscodeLauncher.
     */
    private fun promptPasscode() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Enter Passcode")

        val input = EditText(this)
        input.setText("")
        // A plain text class accepts any characters, and nothing here checks the entry before the
        // write.
        input.inputType = InputType.TYPE_CLASS_TEXT

        if (input.parent != null) {
            (input.parent as ViewGroup).removeView(input)
        }
        alertDialog.setView(input)

        alertDialog.setPositiveButton("OK") { _, _ ->
            passcode  = input.text.toString()
            Toast.makeText(this, "Creating passcode.", Toast.LENGTH_SHORT).show()
            val member = database?.productDao()?.findByCategoryId(memberId)
            if (member != null) {
                member.setNote("BASIC")
                database?.productDao()?.insert(member)
            }

            val writePasscodeIntent = getKernelService()?.getWritePasscodeActivityIntent(passcode, rId, "PLACEHOLDER_GUID_1")
            writePasscodeLauncher.launch(writePasscodeIntent)

        }

        // Cancel opens the detail screen without FLAG_ACTIVITY_CLEAR_TOP, unlike openDetailScreen.
        alertDialog.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
            val intent = Intent(this, DetailActivityktl::class.java)
            intent.putExtra("farmer", farmerId) // Clé et valeur
            this.startActivity(intent)
        }

        alertDialog.show()
    }

    /**
     * The title is the activity's own title. Proceed requests a write-profile intent for userRId,
     * which may differ from the rId field printed in the log, and hands it to bioProfileLauncher;
     * Cancel only dismisses and leaves the user here.
     */
    private fun showProceedDialog(userRId: String, reason: String) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(reason)
            .setPositiveButton("Proceed") { dialog, _ ->
                Log.d(TAG, "rID $rId PGUID PLACEHOLDER_GUID_1")

                val intent = getKernelService()?.getWriteProfileActivityIntent("PLACEHOLDER_GUID_1", userRId)

                bioProfileLauncher.launch(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create()

        alertDialog.show()
    }


    /**
     * Used for the success endings; Okay opens the detail screen for farmerId without
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private fun showResultDialog(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Okay") { dialog, _ ->
                dialog.cancel()
                val intent = Intent(this, DetailActivityktl::class.java)
                intent.putExtra("farmer", farmerId) // Clé et valeur
                this.startActivity(intent)
            }
            .create()

        alertDialog.show()
    }
    companion object {
        private const val TAG = "ConsentActivity"
    }
    /**
     * Returns the id read from "member_id", or 0 before onCreate runs or when the extra was
     * absent.
     */
    fun getMemberId(): Int{
        return memberId
    }
    /**
     * Lets other code start user identification while this activity's callback handles the result.
     */
    fun getUserIdentificationLauncher(): ActivityResultLauncher<Intent> {
        return userIdentificationLauncher
    }
}
