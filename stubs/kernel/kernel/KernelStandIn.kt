// Stands in for the kernel app (package com.sylatix.compass.kernel): a host program on the device,
// with its card reader and biometric capture, which can't be had here. It implements the kernel's
// service interface in process, registered with Robolectric under the kernel's service names, and
// answers the kernel screens that the SDK's intents open from a small state: one simulated card, the
// users registered on this device, the QR (CP user) profiles issued to them and the consumer devices
// blacklisted or blocked. Every answer is computed from the request and that state.
package kernel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.sylatix.compass.base.Actions
import com.sylatix.compass.base.ConsentValue
import com.sylatix.compass.base.EnrolmentStatus
import com.sylatix.compass.base.Errors
import com.sylatix.compass.base.KernelServiceInterface
import com.sylatix.compass.base.OperationMode
import com.sylatix.compass.base.ResponseStatus
import com.sylatix.compass.jwt.BioTokenGenerationRequest
import com.sylatix.compass.jwt.BioTokenGenerationResult
import com.sylatix.compass.jwt.BioTokenVerificationRequest
import com.sylatix.compass.jwt.BioTokenVerificationResult
import com.sylatix.compass.jwt.JWTRequestParser
import com.sylatix.compass.jwt.JWTResponseModel
import com.sylatix.compass.jwt.JwtConstants
import com.sylatix.compass.jwt.JwtRegisterUserRequest
import com.sylatix.compass.jwt.JwtRegisterUserResponse
import com.sylatix.compass.jwt.RegisterUserForBioTokenRequest
import com.sylatix.compass.jwt.RegisterUserForBioTokenResponse
import com.sylatix.compass.kernel.client.KernelError
import com.sylatix.compass.model.KeyExchangeRequest
import com.sylatix.compass.model.KeyExchangeResponse
import com.sylatix.compass.model.batch.BatchOperationRequest
import com.sylatix.compass.model.batch.Operations
import com.sylatix.compass.model.batch.response.BatchOperationResponse
import com.sylatix.compass.model.batch.response.BatchOperationResult
import com.sylatix.compass.model.batch.response.EmptyOperationResult
import com.sylatix.compass.model.batch.response.ExecutionStatus
import com.sylatix.compass.model.batch.response.OperationResult
import com.sylatix.compass.model.batch.response.toReadApplicationBlobResponse
import com.sylatix.compass.model.batchV1.BatchOperationRequestV1
import com.sylatix.compass.model.batchV1.OperationsV1
import com.sylatix.compass.model.batchV1.response.BatchOperationResponseV1
import com.sylatix.compass.model.batchV1.response.BatchOperationResultV1
import com.sylatix.compass.model.biometric.BiometricMatchResult
import com.sylatix.compass.model.biometric.ValidateBiometricsProfile
import com.sylatix.compass.model.biometric.VerifyBioTokenResponse
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.biometrictoken.UserBioTokenRequest
import com.sylatix.compass.model.biometrictoken.VerificationUserBioTokenRequest
import com.sylatix.compass.model.blacklist.BlacklistFormFactorRequest
import com.sylatix.compass.model.blacklist.BlacklistFormFactorResponse
import com.sylatix.compass.model.blacklist.FormFactorStatus
import com.sylatix.compass.model.card.ApplicationDataBlock
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.card.AuthenticationMethod
import com.sylatix.compass.model.card.BlacklistCardRequest
import com.sylatix.compass.model.card.CardRequest
import com.sylatix.compass.model.card.Counter
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.card.VerifyPasscodeRequest
import com.sylatix.compass.model.card.VerifyPasscodeResponse
import com.sylatix.compass.model.consent.Consent
import com.sylatix.compass.model.consent.ConsentResponse
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileRequest
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileResponse
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceRequest
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceResponse
import com.sylatix.compass.model.one_api.UnifiedRequest
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2
import com.sylatix.compass.model.passcode.RegisterWithPassCodeResponse
import com.sylatix.compass.model.programspace.DataSchemaRequest
import com.sylatix.compass.model.programspace.DataSchemaResponse
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.sylatix.compass.model.programspace.TokenData
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataResponse
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.EVoucherType
import com.sylatix.compass.model.sva.FinancialSVA
import com.sylatix.compass.model.sva.SVADataIntegrityKeyRequest
import com.sylatix.compass.model.sva.SVADataIntegrityKeyResponse
import com.sylatix.compass.model.sva.SVAOperation
import com.sylatix.compass.model.sva.SVAOperationType
import com.sylatix.compass.model.sva.SVAPurseType
import com.sylatix.compass.model.sva.SVARecord
import com.sylatix.compass.model.userregistration.RegisterUserRequest
import com.sylatix.compass.model.userrole.RoleAssignmentRequest
import com.sylatix.compass.model.userrole.RoleAssignmentResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.util.Date
import java.util.UUID

class KernelStandIn : KernelServiceInterface.Stub() {

    /** A user registered with the kernel. */
    class User(
        val rId: String,
        val programs: MutableSet<String>,
        val authTypes: MutableSet<AuthenticationType>,
        val modalities: MutableList<Modality>,
        var consentId: String? = null
    )

    /** A QR (CP user) profile issued to a user; its token holds all but the passcode. */
    class CpUserProfile(val consumerDeviceNumber: String, val rId: String, val programGUID: String, val modalities: List<Modality>,
        @Transient val passcode: String? = null)

    /** An activity result: RESULT_OK with "data", or RESULT_CANCELED with "error_code"/"error_msg". */
    class Answer(val resultCode: Int, val data: Intent)

    // --- state

    /** The reliant apps (GUIDs) and programs the kernel knows: the ones the app passes. */
    val reliantApps = mutableSetOf("PLACEHOLDER_GUID_2", "YOUR_GUID_2", "YOUR_APP_GUID_2", "YOUR_APP_ID",
        "YOUR_KERNEL_APP_ID", "APP_GUID_PLACEHOLDER_2", "YOUR_RELIANT_APP_GUID")
    val programs = mutableSetOf("PLACEHOLDER_GUID_1", "YOUR_GUID_1", "YOUR_APP_GUID_1", "APP_GUID_PLACEHOLDER_1", "YOUR_PROGRAM_GUID")

    /** The card on the reader: the rId of the profile written on it (null = blank) and its number. */
    var cardRid: String? = "RID-0001"
    var cardNumber = "CDN-0001"
    var passcode: String? = null
    var passcodeRetries = PASSCODE_TRIES
    val programSpace = HashMap<String, String>()
    val appDataBlocks = HashMap<Boolean, ByteArray>()
    val appDataRecords = HashMap<Int, ByteArray>()
    val svas = LinkedHashMap<String, SVARecord>()

    /** Users by rId; the card's user is registered with biometrics in every program. */
    val users = linkedMapOf("RID-0001" to User("RID-0001", programs.toMutableSet(),
        mutableSetOf(AuthenticationType.BIO, AuthenticationType.CARD_PRESENT), Modality.values().toMutableList()))

    /** Users whose biometric hashes this device holds (needed to write a biometric profile). */
    val cachedHashes = mutableSetOf<String>()

    /** Whose biometrics the capture takes: a registered rId, or null for a person not registered. */
    var biometricsOf: String? = null

    val consents = LinkedHashMap<String, Consent>()
    val roles = HashMap<String, String>()
    val clientKeys = HashMap<String, PublicKey>()

    /** QR profiles by consumer device number, and the consumer devices (cards, QR) blacklisted or blocked. */
    val cpUserProfiles = LinkedHashMap<String, CpUserProfile>()
    val formFactorStatus = HashMap<String, FormFactorStatus>()

    /** The bio tokens issued: the user and the modalities each was made from. */
    private val bioTokens = HashMap<String, Pair<String, List<Modality>>>()
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private var serial = users.size

    // --- service calls

    override fun validateReliantApp(packageName: String, reliantId: String, clientVersionCode: String): Int =
        if (reliantId in reliantApps) Errors.ERROR_CODE_NO_ERROR else Errors.ERROR_CODE_RELIANT_APP_NOT_AUTHORIZED

    override fun exchangeKey(request: KeyExchangeRequest): KeyExchangeResponse {
        if (request.reliantAppGuid !in reliantApps) return KeyExchangeResponse(errorCode = Errors.ERROR_CODE_RELIANT_APP_NOT_AUTHORIZED)
        clientKeys[request.reliantAppGuid] = request.clientPublicKey as PublicKey
        return KeyExchangeResponse(keys.public, cardNumber, Errors.ERROR_CODE_NO_ERROR)
    }

    override fun saveBiometricConsent(consent: Consent): ConsentResponse = ConsentResponse().apply {
        if (consent.programID !in programs) {
            responseStatus = ResponseStatus.ERROR
            errorCode = Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED
            message = "Unknown program ${consent.programID}"
        } else {
            consentId = "CONSENT-%04d".format(consents.size + 1)
            consents[consentId] = consent
            responseStatus = ResponseStatus.SUCCESS
        }
    }

    override fun getDataSchema(request: DataSchemaRequest) = if (request.programGuid in programs)
        DataSchemaResponse("1", "card-holder", SCHEMA, programId = request.programGuid, responseStatus = ResponseStatus.SUCCESS)
    else DataSchemaResponse(responseStatus = ResponseStatus.ERROR, message = "Unknown program ${request.programGuid}")

    override fun getSVADataIntegrityKey(request: SVADataIntegrityKeyRequest) = if (request.reliantAppGuid in reliantApps)
        SVADataIntegrityKeyResponse(keys.public, cardNumber) else SVADataIntegrityKeyResponse(errorCode = Errors.ERROR_CODE_RELIANT_APP_NOT_AUTHORIZED)

    override fun roleAssignment(request: RoleAssignmentRequest) = RoleAssignmentResponse().apply {
        val user = users[request.rId]
        errorCode = when {
            user == null -> Errors.ERROR_CODE_RID_DOES_NOT_EXIST_ON_CARD
            request.programId !in user.programs -> Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED
            else -> Errors.ERROR_CODE_NO_ERROR.also { roles[request.rId] = request.role }
        }
        responseStatus = if (errorCode == 0) ResponseStatus.SUCCESS else ResponseStatus.ERROR
        message = if (errorCode == 0) "${request.rId} is ${request.role}" else "Role not assigned"
    }

    override fun registerUserWithPasscode(programGuid: String) = RegisterWithPassCodeResponse().apply {
        if (programGuid in programs) {
            rId = newUser(programGuid, AuthenticationType.PASSCODE).rId
            responseStatus = ResponseStatus.SUCCESS
        } else {
            responseStatus = ResponseStatus.ERROR
            message = "Unknown program $programGuid"
        }
    }

    // Each intent opens a kernel screen and carries the request; answer() computes the result.
    override fun executeKernelUnifiedApi(unifiedRequestJson: String) = screen("UnifiedApi", "request" to unifiedRequestJson)
    override fun getAddBiometricsActivityIntent(cardRequest: CardRequest, consentId: String, modalities: List<Modality>) =
        screen(cardRequest.action, "request" to cardRequest, "consent_id" to consentId, "modalities" to ArrayList(modalities))
    override fun getBatchOperationActivityIntent(request: BatchOperationRequest) = screen(Actions.BatchCardOperation.name, "batch_card_request" to request)
    override fun getBatchOperationActivityIntentV1(request: BatchOperationRequestV1) = screen(Actions.BatchCardOperationV1.name, "batch_card_request_v1" to request)
    override fun getBioTokenActivityIntent(request: UserBioTokenRequest) = screen("BioToken", "request" to request)
    override fun getBioTokenJWTActivityIntent(jwt: String, reliantAppGuid: String) = jwtScreen("BioTokenJwt", jwt, reliantAppGuid)
    override fun getBlacklistFormFactorActivityIntent(request: BlacklistFormFactorRequest) = screen(Actions.BlacklistFormFactor.name, "blacklist_form_factor_request" to request)
    override fun getBlockCardActivityIntent(request: BlacklistCardRequest) = screen(Actions.BlockCard.name, "blacklist_card_request" to request)
    override fun getConsumerDeviceNumberActivityIntent(cardRequest: CardRequest) = card(cardRequest)
    override fun getCreateSVAEVoucherActivityIntent(cardRequest: CardRequest, sva: EVoucherSVA) = card(cardRequest, "sva_request" to sva)
    override fun getCreateSVAFinancialActivityIntent(cardRequest: CardRequest, sva: FinancialSVA) = card(cardRequest, "sva_request" to sva)
    override fun getGenerateCpUserProfileActivityIntent(request: GenerateCpUserProfileRequest) = screen(Actions.GenerateCpUserProfile.name, "request" to request)
    override fun getReadApplicationDataBlockActivityIntent(cardRequest: CardRequest, isShared: Boolean) = card(cardRequest, "shared_application_data" to isShared)
    override fun getReadApplicationDataRecordsActivityIntent(cardRequest: CardRequest, indexes: IntArray) = card(cardRequest, "sharedCardSpaceIndexes" to indexes)
    override fun getReadProgramSpaceActivityIntent(cardRequest: CardRequest) = card(cardRequest)
    override fun getReadSVAActivityIntent(cardRequest: CardRequest, svaUnit: String) = card(cardRequest, "SVA_UNIT" to svaUnit)
    override fun getReadSVAListActivityIntent(cardRequest: CardRequest) = card(cardRequest)
    override fun getReadSharedApplicationDataBlockActivityIntent(cardRequest: CardRequest) = card(cardRequest, "shared_application_data" to true)
    override fun getReadSharedApplicationDataRecordsActivityIntent(cardRequest: CardRequest, indexes: IntArray) = card(cardRequest, "sharedCardSpaceIndexes" to indexes)
    override fun registerBasicUserV2(cardRequest: CardRequest, request: RegisterBasicUserRequestV2) = card(cardRequest, "basic_user_register_different_program" to request)
    override fun getRegisterUserActivityIntent(request: RegisterUserRequest) = screen(Actions.RegisterUserWithCard.name, "request" to request)
    override fun getRegisterUserForBioTokenActivityIntentV2(jwt: String, reliantAppGuid: String) = jwtScreen(BIO_REGISTRATION, jwt, reliantAppGuid)
    override fun getRegisterUserForBioTokenActivityIntentWithOperationMode(jwt: String, reliantAppGuid: String, operationMode: OperationMode) =
        jwtScreen(BIO_REGISTRATION, jwt, reliantAppGuid).putExtra("operationMode", operationMode as android.os.Parcelable)
    override fun getRegistrationDataActivityIntent(cardRequest: CardRequest) = card(cardRequest)
    override fun getSVAOperationActivityIntent(cardRequest: CardRequest, operation: SVAOperation) = card(cardRequest, "sva_operation" to operation)
    override fun getUpdateCardProfileActivityIntent(cardRequest: CardRequest) = card(cardRequest)
    override fun getUpgradeConsumerDeviceActivityIntent(request: UpgradeConsumerDeviceRequest) =
        screen(Actions.UpgradeConsumerDeviceToCard.name, "upgrade_consumer_card_use_case_request" to request)
    override fun getUserIdentificationActivityIntent(jwt: String, reliantAppGuid: String) = jwtScreen(IDENTIFICATION, jwt, reliantAppGuid)
    override fun getUserVerificationActivityIntent(jwt: String, reliantAppGuid: String) = jwtScreen("UserVerification", jwt, reliantAppGuid)
    override fun getVerifyBioTokenActivityIntent(request: VerificationUserBioTokenRequest) = screen("VerifyBioToken", "request" to request)
    override fun getVerifyBioTokenJWTActivityIntent(jwt: String, reliantAppGuid: String) = jwtScreen("VerifyBioTokenJwt", jwt, reliantAppGuid)
    override fun getPasscodeVerificationActivityIntent(request: VerifyPasscodeRequest) = screen(Actions.VerifyPasscode.name, "passcode_request" to request)
    override fun accessCardModule(cardRequest: CardRequest) = card(cardRequest)
    override fun getWriteAppDataBlockActivityIntent(cardRequest: CardRequest, block: ApplicationDataBlock) = card(cardRequest, "app_data_block" to block)
    override fun getWriteApplicationDataRecordsActivityIntent(cardRequest: CardRequest, records: List<ApplicationRecord>) =
        card(cardRequest, "card_use_case_application_data_record" to ArrayList(records))
    override fun getWriteProgramSpaceActivityIntent(cardRequest: CardRequest, request: WriteProgramSpaceDataRequest) = card(cardRequest, "program_space_request" to request)
    override fun getWriteSharedAppDataBlockActivityIntent(cardRequest: CardRequest, block: ApplicationDataBlock) =
        card(cardRequest, "app_data_block" to block.copy(isShared = true))
    override fun getWriteSharedApplicationDataRecordsActivityIntent(cardRequest: CardRequest, records: List<ApplicationRecord>) =
        card(cardRequest, "card_use_case_application_data_record" to ArrayList(records))

    private fun screen(action: String, vararg extras: Pair<String, Any?>): Intent =
        Intent().setComponent(ComponentName(PACKAGE, "$PACKAGE.ui.${action}Activity"))
            .putExtras(bundleOf("launch_action" to action, *extras))

    private fun card(request: CardRequest, vararg extras: Pair<String, Any?>) = screen(request.action, "request" to request, *extras)
    private fun jwtScreen(action: String, jwt: String, reliantAppGuid: String) = screen(action, "request" to jwt, "reliant_app_guid" to reliantAppGuid)

    // --- the kernel screens

    /** The result the kernel screen gives for an intent the app launched. */
    fun answer(launched: Intent): Answer = try {
        answerOrFail(launched).let { it as? Answer ?: ok(it) }
    } catch (e: Failure) {
        Answer(Activity.RESULT_CANCELED, Intent().putExtra("error_code", e.code).putExtra("error_msg", e.message))
    }

    /** Answers the next screen [activity] started for a result (the oldest not yet answered) and delivers the result. */
    fun answerNext(activity: Activity): Answer {
        val started = shadowOf(activity).nextStartedActivityForResult ?: error("no activity was started for a result")
        return answer(started.intent).also { shadowOf(activity).receiveResult(started.intent, it.resultCode, it.data) }
    }

    private fun ok(data: Any?) = Answer(Activity.RESULT_OK, Intent().putExtras(bundleOf("data" to data)))

    private class Failure(val code: Int, message: String) : Exception(message)

    private fun fail(code: Int, message: String): Nothing = throw Failure(code, message)

    private fun answerOrFail(launched: Intent): Any? {
        require(launched.component?.packageName == PACKAGE) { "not a kernel screen: $launched" }
        val action = launched.getStringExtra("launch_action")
        return when (action) {
            BIO_REGISTRATION -> registerBioToken(launched)
            IDENTIFICATION -> identify(launched)
            Actions.VerifyPasscode.name -> launched.getParcelableExtra<VerifyPasscodeRequest>("passcode_request")
                ?.let { verifyPasscode(it.passcode, it.programGUID) } ?: cardAction(launched)
            "UnifiedApi" -> unified(Gson().fromJson(launched.getStringExtra("request"), UnifiedRequest::class.java))
            Actions.RegisterUserWithCard.name -> launched.getParcelableExtra<RegisterUserRequest>("request")!!.let {
                val (user, status) = enrol(it.programId, it.biometricConsentId, it.modality)
                if (status == EnrolmentStatus.EXISTING) fail(Errors.ERROR_CODE_BIOMETRIC_PROFILE_ALREADY_EXISTS, "${user.rId} is registered already")
                user.rId
            }
            "UserVerification" -> verifyUser(launched)
            "BioToken" -> launched.getParcelableExtra<UserBioTokenRequest>("request")!!.let {
                knownApp(it.reliantAppGUID)
                BioTokenGenerationResult(it.programGUID, bioToken(it.programGUID, it.bioConsentId, it.modality))
            }
            "BioTokenJwt" -> requestPayload<BioTokenGenerationRequest>(launched).let {
                responseJwt(launched, BioTokenGenerationResult(it.programGUID, bioToken(it.programGUID, it.consentId, it.modality.orEmpty())))
            }
            "VerifyBioToken" -> launched.getParcelableExtra<VerificationUserBioTokenRequest>("request")!!.let {
                knownApp(it.reliantAppGUID)
                val (match, results) = verifyBioToken(it.programGUID, String(it.bioToken), it.modality)
                VerifyBioTokenResponse(results, match)
            }
            "VerifyBioTokenJwt" -> requestPayload<BioTokenVerificationRequest>(launched).let {
                val (match, results) = verifyBioToken(it.programGUID, it.bioToken, it.modality)
                responseJwt(launched, BioTokenVerificationResult(it.programGUID, results, match))
            }
            Actions.GenerateCpUserProfile.name -> generateCpUserProfile(launched.getParcelableExtra("request")!!)
            Actions.UpgradeConsumerDeviceToCard.name -> upgradeToCard(launched.getParcelableExtra("upgrade_consumer_card_use_case_request")!!)
            Actions.BlacklistFormFactor.name -> launched.getParcelableExtra<BlacklistFormFactorRequest>("blacklist_form_factor_request")!!.let {
                blacklist(it.programGUID, it.rId, it.reliantAppGUID, it.consumerDeviceNumber, it.type, FormFactorStatus.BLACKLISTED)
            }
            Actions.BlockCard.name -> launched.getParcelableExtra<BlacklistCardRequest>("blacklist_card_request")!!.let {
                blacklist(it.programGUID, it.rId, it.reliantAppGUID, it.consumerDeviceId, FormFactor.CARD, FormFactorStatus.BLOCKED)
            }
            Actions.BatchCardOperation.name -> batch(launched.getParcelableExtra("batch_card_request")!!)
            Actions.BatchCardOperationV1.name -> batchV1(launched.getParcelableExtra("batch_card_request_v1")!!)
            else -> cardAction(launched)
        }
    }

    private fun cardAction(launched: Intent): Any? {
        val request = launched.getParcelableExtra<CardRequest>("request") ?: fail(Errors.ERROR_CODE_EXTRA_NOT_AVAILABLE, "No request")
        request.reliantAppGuid?.let { knownApp(it) }
        request.programGuid?.let { knownProgram(it) }
        val program = request.programGuid.orEmpty()
        return when (Actions.valueOf(request.action)) {
            Actions.RegistrationData -> registrationData(program)
            Actions.ConsumerDeviceNumber -> cardNumber.also { usableCard() }
            Actions.BasicRegistrationDifferentProgram -> newUser(program).rId
            Actions.WriteProfileApi -> writeProfile(program, request.rID!!)
            Actions.UpdateCardProfile -> writeProfile(program, cardUser(request.rID).rId)
            Actions.AddBiometricsWithFormFactor ->
                addBiometrics(request, launched.getStringExtra("consent_id")!!, launched.getParcelableArrayListExtra<Modality>("modalities")!!)
            Actions.WritePasscode -> cardUser(request.rID).let { user ->
                passcode = request.passcode
                passcodeRetries = PASSCODE_TRIES
                user.authTypes += AuthenticationType.PASSCODE
                user.rId
            }
            Actions.VerifyPasscode -> verifyPasscode(request.passcode.orEmpty(), program)
            Actions.WriteProgramSpace -> launched.getParcelableExtra<WriteProgramSpaceDataRequest>("program_space_request")!!.let {
                knownProgram(it.programGuid)
                cardUser(it.rId)
                programSpace[it.programGuid] = it.data
                WriteProgramSpaceDataResponse(true)
            }
            Actions.ReadProgramSpace -> {
                cardUser(request.rID)
                val data = programSpace[program] ?: fail(Errors.ERROR_CODE_APPLICATION_DATA_NOT_PRESENT, "No program space data")
                ReadProgramSpaceDataResponse(JWTResponseModel(TokenData(data, SCHEMA), PACKAGE, request.reliantAppGuid.orEmpty()).compact(keys.private))
            }
            Actions.WriteAppDataBlock -> launched.getParcelableExtra<ApplicationDataBlock>("app_data_block")!!.let {
                cardUser(request.rID)
                appDataBlocks[it.isShared] = it.dataBlob
                true
            }
            Actions.ReadAppDataBlob -> {
                cardUser(request.rID)
                appDataBlocks[launched.getBooleanExtra("shared_application_data", false)]
                    ?: fail(Errors.ERROR_CODE_APPLICATION_DATA_NOT_PRESENT, "No application data block")
            }
            Actions.WriteAppDataRecord -> {
                cardUser(request.rID)
                launched.getParcelableArrayListExtra<ApplicationRecord>("card_use_case_application_data_record")!!
                    .forEach { appDataRecords[it.index] = it.chunk }
                true
            }
            Actions.ReadAppDataChunks -> {
                cardUser(request.rID)
                ArrayList(launched.getIntArrayExtra("sharedCardSpaceIndexes")!!.map {
                    ApplicationRecord(it, appDataRecords[it] ?: fail(Errors.ERROR_CODE_APPLICATION_DATA_NOT_PRESENT, "No record $it"))
                })
            }
            Actions.CreateSva, Actions.CreateProgramSva -> {
                cardUser(request.rID)
                val sva = launched.getParcelableExtra<android.os.Parcelable>("sva_request")
                val (unit, purse) = when (sva) {
                    is EVoucherSVA -> sva.unit to if (sva.eVoucherType == EVoucherType.POINT) SVAPurseType.POINT else SVAPurseType.COMMODITY
                    is FinancialSVA -> sva.unit to SVAPurseType.FINANCIAL
                    else -> fail(Errors.ERROR_CODE_SVA_WRONG_INPUT_PARAMS, "No SVA")
                }
                if (unit in svas) fail(Errors.ERROR_CODE_SVA_ALREADY_CREATED, "SVA $unit exists")
                SVARecord(unit, purse, 0, null, 0).also { svas[unit] = it }
            }
            Actions.ReadSVA, Actions.ReadProgramSVA -> {
                cardUser(request.rID)
                val unit = launched.getStringExtra("SVA_UNIT").orEmpty()
                svas[unit] ?: fail(Errors.ERROR_CODE_SVA_NOT_FOUND, "No SVA $unit")
            }
            Actions.SVAList, Actions.ProgramSVAList -> cardUser(request.rID).let { ArrayList(svas.values) }
            Actions.SVAOperation, Actions.ProgramSVAOperation -> {
                cardUser(request.rID)
                val op = launched.getParcelableExtra<SVAOperation>("sva_operation")!!
                val sva = svas[op.unit] ?: fail(Errors.ERROR_CODE_SVA_NOT_FOUND, "No SVA ${op.unit}")
                val balance = when (op.operationType) {
                    SVAOperationType.INCREASE -> sva.currentBalance + op.amount
                    SVAOperationType.DECREASE -> sva.currentBalance - op.amount
                    SVAOperationType.UPDATE -> op.amount
                }
                if (balance < 0) fail(Errors.ERROR_CODE_SVA_OPERATION_DECLINED, "Balance ${sva.currentBalance} is less than ${op.amount}")
                sva.copy(transactionCount = sva.transactionCount + 1, currentBalance = balance).also { svas[op.unit] = it }
            }
            else -> throw UnsupportedOperationException("The stand-in answers no ${request.action} screen")
        }
    }

    private fun knownApp(guid: String) =
        guid.also { if (it !in reliantApps) fail(Errors.ERROR_CODE_RELIANT_APP_NOT_AUTHORIZED, "Reliant app $it not authorised") }

    private fun knownProgram(guid: String) =
        guid.also { if (it !in programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "Unknown program $it") }

    /** The user whose profile is on the card, checked against the rId the request names. */
    private fun cardUser(rId: String?): User {
        usableCard()
        val onCard = cardRid ?: fail(Errors.ERROR_CODE_CARD_IS_BLANK, "The card is blank")
        if (rId != null && rId != onCard) fail(Errors.ERROR_CODE_INPUT_RID_MISMATCH, "The card holds $onCard, not $rId")
        return users[onCard] ?: fail(Errors.ERROR_CODE_CARD_NOT_ASSOCIATED_TO_USER, "No user $onCard")
    }

    private fun registrationData(program: String): RegistrationStatusData {
        val user = cardUser(null)
        val bio = AuthenticationType.BIO in user.authTypes
        return RegistrationStatusData(user.rId, AuthenticationMethod(user.authTypes.toList(), if (bio) user.modalities.toList() else null),
            program in user.programs)
    }

    private fun writeProfile(program: String, rId: String): String {
        val user = users[rId]
        if (user == null || program !in user.programs) fail(Errors.ERROR_CODE_INSUFFICIENT_DATA, "No profile of $rId in $program")
        usableCard()
        if (AuthenticationType.BIO in user.authTypes && rId !in cachedHashes)
            fail(Errors.ERROR_CODE_AUTH_METHOD_BIOMETRIC_BUT_NO_HASHES, "No biometric hashes of $rId on this device")
        cardRid = rId
        user.authTypes += AuthenticationType.CARD_PRESENT
        return cardNumber
    }

    private fun verifyPasscode(given: String, program: String): VerifyPasscodeResponse {
        val user = cardUser(null)
        if (program !in user.programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "${user.rId} is not in $program")
        val onCard = passcode ?: fail(Errors.ERROR_CODE_CARD_NO_PASS_CODE_FOUND, "No passcode on the card")
        if (passcodeRetries == 0) fail(Errors.ERROR_CODE_PIN_BLOCKED, "Passcode blocked")
        passcodeRetries = if (given == onCard) PASSCODE_TRIES else passcodeRetries - 1
        return VerifyPasscodeResponse(user.rId, given == onCard, Counter(passcodeRetries))
    }

    private fun newUser(program: String, vararg authTypes: AuthenticationType) =
        User("RID-%04d".format(++serial), mutableSetOf(program), authTypes.toMutableSet(), mutableListOf()).also { users[it.rId] = it }

    private fun clientKey(launched: Intent): PublicKey {
        val guid = launched.getStringExtra("reliant_app_guid").orEmpty()
        return clientKeys[knownApp(guid)] ?: fail(Errors.ERROR_CODE_KEY_RETRIEVAL_ERROR, "No key exchanged with $guid")
    }

    /** A request JWT's payload, checked with the key the app exchanged. */
    private inline fun <reified T> requestPayload(launched: Intent): T =
        checked { JWTRequestParser(clientKey(launched)).deserialize<T>(launched.getStringExtra("request")!!).payload }

    private inline fun <T> checked(read: () -> T): T = try {
        read()
    } catch (e: io.jsonwebtoken.JwtException) {
        fail(Errors.ERROR_CODE_SECURITY_CHECK_FAIL, "Bad request JWT: ${e.message}")
    }

    /** A reply JWT, signed with the kernel's key. */
    private fun responseJwt(launched: Intent, payload: Any) =
        JWTResponseModel(payload, PACKAGE, launched.getStringExtra("reliant_app_guid")!!).compact(keys.private)

    private fun userJwt(launched: Intent, user: User, program: String): JwtRegisterUserResponse.Builder {
        val now = Date()
        return JwtRegisterUserResponse.Builder(PACKAGE, user.rId, launched.getStringExtra("reliant_app_guid")!!, now,
            Date(now.time + 180_000), UUID.randomUUID().toString(), cardNumber, program).signWith(keys.private)
    }

    private fun checkConsent(consentId: String?, program: String) {
        val consent = consentId?.let { consents[it] } ?: fail(Errors.ERROR_CODE_CONSENT_NOT_FOUND, "No consent $consentId")
        if (consent.programID != program) fail(Errors.ERROR_CODE_CONSENT_DOES_NOT_MATCH, "Consent is for ${consent.programID}")
        if (consent.consentValue != ConsentValue.ACCEPT) fail(Errors.ERROR_CODE_INVALID_CONSENT, "Biometric consent was declined")
    }

    /** Enrols the person the capture sees in [program]: a new user with [captured] modalities, or the one enrolled already. */
    private fun enrol(program: String, consentId: String?, captured: List<Modality>?): Pair<User, EnrolmentStatus> {
        knownProgram(program)
        checkConsent(consentId, program)
        val existing = biometricsOf?.let { users[it] }?.takeIf { AuthenticationType.BIO in it.authTypes }
        return existing?.to(EnrolmentStatus.EXISTING) ?: newUser(program, AuthenticationType.BIO).apply {
            modalities += captured.orEmpty()
            this.consentId = consentId
            cachedHashes += rId
            biometricsOf = rId
        }.to(EnrolmentStatus.NEW)
    }

    private fun registerBioToken(launched: Intent): String {
        val request = requestPayload<RegisterUserForBioTokenRequest>(launched)
        val (user, status) = enrol(request.programId, request.biometricConsentId, request.modality)
        return Gson().toJson(RegisterUserForBioTokenResponse(user.rId, request.programId, issue(user, user.modalities), status))
    }

    /** The registered user of [program] whose biometrics the capture sees. */
    private fun captured(program: String) =
        biometricsOf?.let { users[it] }?.takeIf { AuthenticationType.BIO in it.authTypes && program in it.programs }
            ?: fail(Errors.ERROR_CODE_INCORRECT_MATCHES, "The captured biometrics match no user of $program")

    private fun identify(launched: Intent): String {
        val claims = checked { JwtRegisterUserRequest.ParseBuilder(launched.getStringExtra("request")!!).setSigningKey(clientKey(launched)).build().claims() }
        val program = claims[JwtConstants.CLAIM_PROG_ID] as String
        val user = captured(program)
        if (launched.getStringExtra("cache_hashes") == "true") cachedHashes += user.rId
        return userJwt(launched, user, program).setMatch("true").build().compact()
    }

    /** Whether the capture is [rId]'s, with a match result for each modality compared. */
    private fun matches(rId: String, modalities: List<Modality>): Pair<Boolean, List<BiometricMatchResult>> {
        val match = biometricsOf == rId
        return match to modalities.map { BiometricMatchResult(it.name, if (match) 0f else 1f, if (match) 1f else 0f) }
    }

    /** Verifies the capture against the user the JWT names: the QR profile it carries, else the card's user. */
    private fun verifyUser(launched: Intent): String {
        val parser = JwtRegisterUserRequest.ParseBuilder(launched.getStringExtra("request")!!).setSigningKey(clientKey(launched)).build()
        val claims = checked { parser.claims() }
        val program = knownProgram(claims[JwtConstants.CLAIM_PROG_ID] as String)
        val user = if (parser.getFormFactorClaim(claims) == FormFactor.QR) users.getValue(cpUserProfile(parser.getCpUserProfileClaim(claims)).rId)
            else cardUser(null)
        if (program !in user.programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "${user.rId} is not in $program")
        val asked = parser.getModalitiesClaim(claims[JwtConstants.CLAIM_MODALITY_TYPE] as String?).orEmpty().ifEmpty { user.modalities }
        if (!user.modalities.containsAll(asked)) fail(Errors.ERROR_CODE_VERIFICATION_MODALITY_MISMATCH, "${user.rId} has no $asked")
        val (match, results) = matches(user.rId, asked)
        return userJwt(launched, user, program).setMatch(match.toString()).setBiometricMatchResult(results).build().compact()
    }

    private fun issue(user: User, modalities: List<Modality>) =
        "BT-${user.rId}-${modalities.joinToString("+")}".also { bioTokens[it] = user.rId to modalities.toList() }

    /** A bio token made from the modalities of the user the capture sees (all of them when none are asked). */
    private fun bioToken(program: String, consentId: String, modalities: List<Modality>): String {
        knownProgram(program)
        checkConsent(consentId, program)
        val user = captured(program)
        if (!user.modalities.containsAll(modalities)) fail(Errors.ERROR_CODE_TOKEN_GENERATION_MODALITY_MISMATCH, "${user.rId} has no $modalities")
        return issue(user, modalities.ifEmpty { user.modalities })
    }

    /** A bio token matches only the capture of the user it was made from. */
    private fun verifyBioToken(program: String, token: String, modalities: List<Modality>?): Pair<Boolean, List<BiometricMatchResult>> {
        knownProgram(program)
        val (rId, made) = bioTokens[token] ?: fail(Errors.ERROR_CODE_EXTRA_DATA_INVALID, "Not a bio token")
        val asked = modalities.orEmpty().ifEmpty { made }
        if (!made.containsAll(asked)) fail(Errors.ERROR_CODE_VERIFICATION_MODALITY_MISMATCH, "The token holds $made")
        return matches(rId, asked)
    }

    private fun addBiometrics(request: CardRequest, consentId: String, modalities: List<Modality>): ValidateBiometricsProfile {
        val program = request.programGuid.orEmpty()
        val user = request.rID?.let { users[it] } ?: fail(Errors.ERROR_CODE_RID_DOES_NOT_EXIST_ON_CARD, "No user ${request.rID}")
        if (program !in user.programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "${user.rId} is not in $program")
        checkConsent(consentId, program)
        if (request.formFactor == FormFactor.CARD) cardUser(user.rId)
        if (AuthenticationType.BIO in user.authTypes && biometricsOf != user.rId)
            fail(Errors.ERROR_CODE_ADD_BIO_VERIFICATION_FAILED, "The captured biometrics are not ${user.rId}'s")
        val added = modalities.distinct() - user.modalities.toSet()
        if (added.isEmpty()) fail(Errors.ERROR_CODE_BIO_MODALITY_ALREADY_PRESENT_ON_PROFILE, "${user.rId} has $modalities already")
        user.modalities += added
        user.authTypes += AuthenticationType.BIO
        user.consentId = consentId
        cachedHashes += user.rId
        biometricsOf = user.rId
        return ValidateBiometricsProfile(user.rId, program, consentId, user.modalities.toList(), request.formFactor, request.cpUserProfile)
    }

    private fun generateCpUserProfile(request: GenerateCpUserProfileRequest): GenerateCpUserProfileResponse {
        knownProgram(request.programGUID)
        val user = users[request.rID] ?: fail(Errors.ERROR_CODE_RID_DOES_NOT_EXIST_ON_CARD, "No user ${request.rID}")
        if (request.programGUID !in user.programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "${user.rId} is not in ${request.programGUID}")
        if (user.modalities.isEmpty()) fail(Errors.ERROR_CODE_CP_USER_PROFILE_EMPTY_HASHES, "${user.rId} has no biometrics")
        val profile = CpUserProfile("QR-%04d".format(cpUserProfiles.size + 1), user.rId, request.programGUID, user.modalities.toList(), request.passCode)
        cpUserProfiles[profile.consumerDeviceNumber] = profile
        return GenerateCpUserProfileResponse(Gson().toJson(profile).toByteArray(), profile.consumerDeviceNumber, "CP user profile of ${user.rId}")
    }

    /** The issued QR profile a token holds, refused when it is blacklisted or blocked. */
    private fun cpUserProfile(token: ByteArray?): CpUserProfile {
        val number = token?.let { runCatching { Gson().fromJson(String(it), CpUserProfile::class.java).consumerDeviceNumber }.getOrNull() }
        val profile = number?.let { cpUserProfiles[it] } ?: fail(Errors.ERROR_CODE_INVALID_CP_USER_PROFILE, "Not a CP user profile")
        formFactorStatus[number]?.let { fail(Errors.ERROR_CODE_FORM_FACTOR_BLACKLISTED, "$number is $it") }
        return profile
    }

    /** Writes the QR profile's user onto the card on the reader (blank, or holding that user). */
    private fun upgradeToCard(request: UpgradeConsumerDeviceRequest): UpgradeConsumerDeviceResponse {
        knownProgram(request.programGUID)
        val profile = cpUserProfile(request.cpUserProfile)
        val user = users.getValue(profile.rId)
        if (request.programGUID !in user.programs) fail(Errors.ERROR_CODE_PROGRAM_NOT_SUPPORTED, "${user.rId} is not in ${request.programGUID}")
        if (profile.passcode != null && request.pin != profile.passcode) fail(Errors.ERROR_CODE_WRONG_PIN, "Wrong PIN")
        if (request.reCaptureBiometrics && biometricsOf != user.rId) fail(Errors.ERROR_CODE_INCORRECT_MATCHES, "The captured biometrics are not ${user.rId}'s")
        usableCard()
        if (cardRid != null && cardRid != user.rId) fail(Errors.ERROR_CODE_CARD_ALREADY_IN_USE, "The card holds $cardRid")
        cardRid = user.rId
        user.authTypes += AuthenticationType.CARD_PRESENT
        return UpgradeConsumerDeviceResponse(cardNumber, FormFactor.CARD)
    }

    private fun blacklist(program: String, rId: String, app: String, number: String, type: FormFactor, status: FormFactorStatus): BlacklistFormFactorResponse {
        knownApp(app)
        knownProgram(program)
        val owner = when (type) {
            FormFactor.CARD -> cardRid.takeIf { number == cardNumber }
            FormFactor.QR -> cpUserProfiles[number]?.rId
            FormFactor.NONE -> null
        }
        if (owner != rId) fail(Errors.ERROR_CODE_FORM_FACTOR_NOT_ASSOCIATED_TO_USER, "$number is no ${type.name} of $rId")
        formFactorStatus[number] = status
        return BlacklistFormFactorResponse(type, status, number)
    }

    /** Refuses a card on the reader that is blocked or blacklisted. */
    private fun usableCard() = when (formFactorStatus[cardNumber]) {
        FormFactorStatus.BLOCKED -> fail(Errors.ERROR_CODE_CARD_BLOCKED, "Card $cardNumber is blocked")
        FormFactorStatus.BLACKLISTED -> fail(Errors.ERROR_CODE_CARD_BLACKLISTED, "Card $cardNumber is blacklisted")
        else -> Unit
    }

    /**
     * Runs each operation, in priority order, through the screen that serves it alone; after a failure (or a refused
     * passcode the operation does not continue on) the rest are skipped, unless the batch continues on errors.
     */
    private fun <T : Any, R> runBatch(operations: List<T>, priority: (T) -> Int, continueOnError: Boolean,
                                     result: (T, OperationResult, ExecutionStatus) -> R, screenOf: (T) -> Intent): List<R> {
        var stopped = false
        return operations.sortedBy(priority).map { operation ->
            if (stopped) return@map result(operation, EmptyOperationResult(), ExecutionStatus.SKIPPED)
            val answer = answer(screenOf(operation))
            val outcome = if (answer.resultCode == Activity.RESULT_OK)
                OperationResult(answer.data.extras!!.get("data").let { if (it is ByteArray) it.toReadApplicationBlobResponse() else it })
            else OperationResult(null, answer.data.getIntExtra("error_code", 0), answer.data.getStringExtra("error_msg").orEmpty())
            val refused = operation is OperationsV1.VerifyPasscode && !operation.shouldContinueOnVerificationFail &&
                (outcome.result as? VerifyPasscodeResponse)?.status == false
            stopped = (!outcome.isSuccess() || refused) && !continueOnError
            result(operation, outcome, ExecutionStatus.EXECUTED)
        }
    }

    @Suppress("DEPRECATION")
    private fun batch(request: BatchOperationRequest): BatchOperationResponse {
        val app = knownApp(request.reliantAppGuid)
        val program = knownProgram(request.programGUID)
        fun on(action: Actions, rId: String? = null, passcode: String? = null) = CardRequest(action.name, program, rId, passcode, app)
        return BatchOperationResponse(runBatch(request.operations, { it.getPriority() }, request.shouldContinueOnError, ::BatchOperationResult) {
            when (it) {
                is Operations.BasicRegistrationDifferentProgram ->
                    registerBasicUserV2(on(Actions.BasicRegistrationDifferentProgram), RegisterBasicUserRequestV2(program, FormFactor.NONE))
                is Operations.UpdateCardProfile -> getUpdateCardProfileActivityIntent(on(Actions.UpdateCardProfile, it.rid))
                is Operations.WritePasscode -> accessCardModule(on(Actions.WritePasscode, it.rid, it.passcode))
                is Operations.WriteAppDataBlock -> getWriteAppDataBlockActivityIntent(on(Actions.WriteAppDataBlock), ApplicationDataBlock(it.dataBlob, it.isShared))
                is Operations.WriteAppDataRecord -> getWriteApplicationDataRecordsActivityIntent(on(Actions.WriteAppDataRecord), it.appDataRecord)
                is Operations.CreateFinancialSva -> getCreateSVAFinancialActivityIntent(on(Actions.CreateSva), it.sva)
                is Operations.CreateEVoucherSva -> getCreateSVAEVoucherActivityIntent(on(Actions.CreateSva), it.sva)
                is Operations.SvaOperation -> getSVAOperationActivityIntent(on(Actions.SVAOperation), it.svaOperation)
                is Operations.ReadAppDataBlob -> getReadApplicationDataBlockActivityIntent(on(Actions.ReadAppDataBlob), it.isShared)
                is Operations.ReadAppDataChunks -> getReadApplicationDataRecordsActivityIntent(on(Actions.ReadAppDataChunks), it.indexes.indexes)
                is Operations.ReadSVA -> getReadSVAActivityIntent(on(Actions.ReadSVA), it.svaUnit)
                is Operations.SvaList -> getReadSVAListActivityIntent(on(Actions.SVAList))
                is Operations.ConsumerDeviceNumber -> getConsumerDeviceNumberActivityIntent(on(Actions.ConsumerDeviceNumber))
                is Operations.RegistrationData -> getRegistrationDataActivityIntent(on(Actions.RegistrationData))
                is Operations.CreateFinancialSvaV1 ->
                    getCreateSVAFinancialActivityIntent(on(if (it.isProgramSpace) Actions.CreateProgramSva else Actions.CreateSva), it.sva)
                is Operations.CreateEVoucherSvaV1 ->
                    getCreateSVAEVoucherActivityIntent(on(if (it.isProgramSpace) Actions.CreateProgramSva else Actions.CreateSva), it.sva)
                is Operations.SvaOperationV1 ->
                    getSVAOperationActivityIntent(on(if (it.isProgramSpace) Actions.ProgramSVAOperation else Actions.SVAOperation), it.svaOperation)
                is Operations.ReadSvaV1 -> getReadSVAActivityIntent(on(if (it.isProgramSpace) Actions.ReadProgramSVA else Actions.ReadSVA), it.svaUnit)
                is Operations.ReadSvaListV1 -> getReadSVAListActivityIntent(on(if (it.isProgramSpace) Actions.ProgramSVAList else Actions.SVAList))
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun batchV1(request: BatchOperationRequestV1): BatchOperationResponseV1 {
        val app = knownApp(request.reliantAppGuid)
        fun OperationsV1.on(action: Actions, rId: String? = null, passcode: String? = null) = CardRequest(action.name, programGuid, rId, passcode, app)
        return BatchOperationResponseV1(runBatch(request.operations, { it.priority }, request.shouldContinueOnError, ::BatchOperationResultV1) {
            when (it) {
                is OperationsV1.BasicRegistrationDifferentProgram ->
                    registerBasicUserV2(it.on(Actions.BasicRegistrationDifferentProgram), RegisterBasicUserRequestV2(it.programGUID, FormFactor.NONE))
                is OperationsV1.UpdateCardProfile -> getUpdateCardProfileActivityIntent(it.on(Actions.UpdateCardProfile, it.rid))
                is OperationsV1.VerifyPasscode -> getPasscodeVerificationActivityIntent(VerifyPasscodeRequest(it.passcode, it.programGUID))
                is OperationsV1.WritePasscode -> accessCardModule(it.on(Actions.WritePasscode, it.rid, it.passcode))
                is OperationsV1.WriteApplicationDataBlob ->
                    getWriteAppDataBlockActivityIntent(it.on(Actions.WriteAppDataBlock), ApplicationDataBlock(it.dataBlob, false))
                is OperationsV1.WriteApplicationDataRecord -> getWriteApplicationDataRecordsActivityIntent(it.on(Actions.WriteAppDataRecord), it.appDataRecord)
                is OperationsV1.CreateFinancialSva -> getCreateSVAFinancialActivityIntent(it.on(Actions.CreateSva), it.sva)
                is OperationsV1.CreateEVoucherSva -> getCreateSVAEVoucherActivityIntent(it.on(Actions.CreateSva), it.sva)
                is OperationsV1.SvaOperation -> getSVAOperationActivityIntent(it.on(Actions.SVAOperation), it.svaOperation)
                is OperationsV1.WriteProgramSpace -> getWriteProgramSpaceActivityIntent(it.on(Actions.WriteProgramSpace),
                    WriteProgramSpaceDataRequest(it.programGUID, app, it.rId, it.data))
                is OperationsV1.ReadApplicationDataBlob -> getReadApplicationDataBlockActivityIntent(it.on(Actions.ReadAppDataBlob), false)
                is OperationsV1.ReadAppDataChunk -> getReadApplicationDataRecordsActivityIntent(it.on(Actions.ReadAppDataChunks), it.indexes.indexes)
                is OperationsV1.ReadSVA -> getReadSVAActivityIntent(it.on(Actions.ReadSVA), it.svaUnit)
                is OperationsV1.SvaList -> getReadSVAListActivityIntent(it.on(Actions.SVAList))
                is OperationsV1.ConsumerDeviceNumber -> getConsumerDeviceNumberActivityIntent(it.on(Actions.ConsumerDeviceNumber))
                is OperationsV1.RegistrationData -> getRegistrationDataActivityIntent(it.on(Actions.RegistrationData))
                is OperationsV1.ReadProgramSpace -> getReadProgramSpaceActivityIntent(it.on(Actions.ReadProgramSpace))
                is OperationsV1.CreateFinancialSvaV1 ->
                    getCreateSVAFinancialActivityIntent(it.on(if (it.isProgramSpace) Actions.CreateProgramSva else Actions.CreateSva), it.sva)
                is OperationsV1.CreateEVoucherSvaV1 ->
                    getCreateSVAEVoucherActivityIntent(it.on(if (it.isProgramSpace) Actions.CreateProgramSva else Actions.CreateSva), it.sva)
                is OperationsV1.SvaOperationV1 ->
                    getSVAOperationActivityIntent(it.on(if (it.isProgramSpace) Actions.ProgramSVAOperation else Actions.SVAOperation), it.svaOperation)
                is OperationsV1.ReadSvaV1 -> getReadSVAActivityIntent(it.on(if (it.isProgramSpace) Actions.ReadProgramSVA else Actions.ReadSVA), it.svaUnit)
                is OperationsV1.ReadSvaListV1 -> getReadSVAListActivityIntent(it.on(if (it.isProgramSpace) Actions.ProgramSVAList else Actions.SVAList))
            }
        })
    }

    /** The unified API: the action is an [Actions] ordinal, the payload a program GUID. */
    private fun unified(request: UnifiedRequest): Answer {
        val result: Any = try {
            when (Actions.values().getOrNull(request.action)) {
                Actions.RegistrationData -> registrationData(knownProgram(request.payload))
                Actions.ConsumerDeviceNumber -> cardNumber.also { usableCard() }
                else -> fail(Errors.ERROR_CODE_INVALID_ACCESS_FOR_REQUESTED_OPERATION, "No unified action ${request.action}")
            }
        } catch (e: Failure) {
            return Answer(Activity.RESULT_CANCELED, Intent().putExtra("error_code_message", Gson().toJson(KernelError(e.code, e.message!!))))
        }
        return Answer(Activity.RESULT_OK, Intent().putExtra("unified_data", Gson().toJson(result)))
    }

    companion object {
        const val PACKAGE = "com.sylatix.compass.kernel"
        private const val BIO_REGISTRATION = "RegisterUserForBioToken"
        private const val IDENTIFICATION = "UserIdentification"
        private const val PASSCODE_TRIES = 3
        private const val SCHEMA = """{"type":"object","required":["user"],"properties":{"user":{"type":"object"},"location":{"type":"object"}}}"""

        /** A new stand-in, installed as the kernel app and bound under both kernel service names. */
        @JvmStatic
        fun install(): KernelStandIn {
            val standIn = KernelStandIn()
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = PACKAGE
                applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
            })
            // As on Android: unbinding does not call onServiceDisconnected (Robolectric's default does).
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
            for (service in listOf("KernelService", "KernelServiceV2")) {
                shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(PACKAGE, "$PACKAGE.service.$service"), standIn)
            }
            return standIn
        }
    }
}
