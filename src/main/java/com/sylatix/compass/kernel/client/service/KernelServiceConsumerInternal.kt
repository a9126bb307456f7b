/*
 * Wraps a bound kernel service client and turns the app's requests into kernel calls. A connect
 * call creates a KernelClient, stores it in mClient and binds it. Listeners are then attached to
 * that client, and disconnectKernelService unbinds it. Most methods follow one path: build a
 * CardRequest from an Actions name plus program GUID, rID and reliant app GUID, ask the service
 * for an activity intent, then stamp it with putCallerSignatureExtras before returning it for the
 * app to launch. A missing client, service or reply gives null on that path. Synchronous methods
 * return response objects, and some of them build an ERROR response when the kernel returns
 * nothing. executeKernelUnifiedApi serializes one request to JSON and reports through a callback,
 * either at once or later through KernelClientActivity and a Messenger.
 */
package com.sylatix.compass.kernel.client.service

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException

import com.google.gson.Gson
import com.sylatix.compass.base.Actions
import com.sylatix.compass.base.Errors
import com.sylatix.compass.base.KernelServiceInterface
import com.sylatix.compass.base.OperationMode
import com.sylatix.compass.base.ResponseStatus
import com.sylatix.compass.base.ServiceConnectionListener
import com.sylatix.compass.jwt.BioTokenGenerationRequest
import com.sylatix.compass.jwt.RegisterUserForBioTokenRequest
import com.sylatix.compass.kernel.client.KernelClientActivity
import com.sylatix.compass.model.KeyExchangeRequest
import com.sylatix.compass.model.KeyExchangeResponse
import com.sylatix.compass.model.batch.BatchOperationRequest
import com.sylatix.compass.model.batchV1.BatchOperationRequestV1
import com.sylatix.compass.model.biometric.AddBiometricsRequest
import com.sylatix.compass.model.biometric.CaptureBiometricRequest
import com.sylatix.compass.model.biometric.ValidateBiometricsProfile
import com.sylatix.compass.model.biometrictoken.UserBioTokenRequest
import com.sylatix.compass.model.biometrictoken.VerificationUserBioTokenRequest
import com.sylatix.compass.model.blacklist.BlacklistFormFactorRequest
import com.sylatix.compass.model.card.ApplicationDataBlock
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.card.BlacklistCardRequest
import com.sylatix.compass.model.card.CardRequest
import com.sylatix.compass.model.card.ReadSharedApplicationDataBlockRequest
import com.sylatix.compass.model.card.ReadSharedApplicationDataRecordRequest
import com.sylatix.compass.model.card.VerifyPasscodeRequest
import com.sylatix.compass.model.card.WriteSharedApplicationDataBlockRequest
import com.sylatix.compass.model.card.WriteSharedApplicationDataRecordRequest
import com.sylatix.compass.model.consent.Consent
import com.sylatix.compass.model.consent.ConsentResponse
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileRequest
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceRequest
import com.sylatix.compass.model.one_api.UnifiedRequest
import com.sylatix.compass.model.passcode.RegisterBasicUserRequest
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2
import com.sylatix.compass.model.passcode.RegisterWithPassCodeResponse
import com.sylatix.compass.model.programspace.DataSchemaRequest
import com.sylatix.compass.model.programspace.DataSchemaResponse
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest
import com.sylatix.compass.model.sva.CreateProgramSVARequest
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.FinancialSVA
import com.sylatix.compass.model.sva.SVA
import com.sylatix.compass.model.sva.SVADataIntegrityKeyRequest
import com.sylatix.compass.model.sva.SVADataIntegrityKeyResponse
import com.sylatix.compass.model.sva.SVAOperation
import com.sylatix.compass.model.userregistration.RegisterUserRequest
import com.sylatix.compass.model.userrole.RoleAssignmentRequest
import com.sylatix.compass.model.userrole.RoleAssignmentResponse

import callback.KernelErrorMessage
import callback.KernelResultCallback

import config.KernelServiceConfigurations
import config.PermissionType

import kotlin.ReplaceWith

/**
 * Every constructor value is optional so the deprecated connectKernelService(context, instanceId)
 * overload can supply its own. The no-argument connectKernelService needs all three to be non-null
 * and throws at the first null it force-unwraps. The class is open and putCallerSignatureExtras is
 * protected, so subclasses can stamp intents the same way.
 */
open class KernelServiceConsumerInternal(
    private val context: Context? = null,
    private val instanceId: String? = null,
    private val kernelServiceConfigurations: KernelServiceConfigurations? = null
)
{
    companion object {
        const val TAG = "KernelInternal"
    }

    /**
     * Context used after connecting, for unbinding, for starting KernelClientActivity and for
     * reading the caller package name. Both connect overloads assign it before a client exists. So
     * any code path that first sees a non-null mClient, or an intent obtained through it, can read
     * this field without hitting the lateinit access error.
     */
    private lateinit var mContext: Context
    /**
     * The one live client; null until a connect call runs. Every request method reaches the kernel
     * service through it, and each connect call replaces it with a fresh KernelClient.
     */
    internal var mClient: KernelClient? = null

    /**
     * The client is stored before connect is called, so mClient is already non-null while binding
     * is still in progress. Its service may be null at that point, and the request methods treat
     * that as unavailable: intent getters return null and the cast-based synchronous calls throw.
     * Callers that pass no permission type get PermissionType.LEGACY, which is what the deprecated
     * overload relies on.
     */
    private fun makeKernelServiceConnection(context: Context, instanceId: String, permissionType: PermissionType = PermissionType.LEGACY) {
        val client = KernelClient()
        this.mClient = client
        client.connect(context, instanceId, permissionType)
    }

    /**
     * Set a listener or callback in order to get connection status of ComPass Kernel.
     * @param serviceConnectionListener instance of ServiceConnectionListener
     */
    fun attachListener(serviceConnectionListener: ServiceConnectionListener) {
        // Uses a safe call, so calling this before a connect method has run silently does nothing.
        // Attach after connectKernelService to receive connection status.
        mClient?.setListener(serviceConnectionListener)
    }

    fun connectKernelService() {
        // Precondition: context, instanceId and kernelServiceConfigurations were given to the
        // constructor. Each !! throws otherwise, before any client is created. The permission type
        // is read from the configurations rather than defaulted.
        mContext = context!!
        makeKernelServiceConnection(context!!, instanceId!!, kernelServiceConfigurations!!.permissionType)
    }

    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith(expression = "connectKernelService()")
    )
    /**
     * Uses the arguments instead of the constructor values and always connects with the default
     * LEGACY permission type, whatever configurations were passed to the constructor.
     */
    fun connectKernelService(context: Context, instanceId: String) {
        mContext = context
        makeKernelServiceConnection(context, instanceId)
    }

    /**
     * To remove any listener or callback of ComPass Kernel implemented while initializing.
     */
    fun detachListener() {
        // No-op when no client exists yet.
        mClient?.clearListener()
    }

    fun disconnectKernelService() {
        // mContext is always initialized here, because mClient only becomes non-null inside
        // makeKernelServiceConnection, which both connect overloads reach after setting mContext.
        // Without a client nothing is unbound.
        if (mClient != null) mClient!!.unbind(mContext)
    }

    /**
     * Synchronous call straight to the service, with no activity intent involved. If there is no
     * client, the service is not bound yet, or the service replies with null, the final cast of
     * null to the non-null type throws. Callers must therefore be connected and bound first.
     */
    fun exchangeKeys(keyExchangeRequest: KeyExchangeRequest): KeyExchangeResponse {
        var keyExchangeResponse: KeyExchangeResponse? = null
        if (mClient != null) {
            val kernelServiceInterface: KernelServiceInterface? = mClient!!.service
            if (kernelServiceInterface != null) {
                keyExchangeResponse = kernelServiceInterface.exchangeKey(keyExchangeRequest)
            }
        }
        return keyExchangeResponse as KeyExchangeResponse
    }

    /**
     * Sends one action and its payload through the kernel's single unified entry point and reports
     * the outcome through the callback. The report comes immediately when the returned intent is
     * missing or carries an error or data. Otherwise it comes later, from a Message that
     * KernelClientActivity sends back through a Messenger.
     */
    @Throws(RemoteException::class)
    fun executeKernelUnifiedApi(actions: Int, payload: String, kernelResultCallback: KernelResultCallback) {
        // The action code and raw payload string are wrapped with a fixed version string and
        // serialized to JSON by Gson. The payload therefore travels as a string field and is not
        // parsed here.
        val unifiedRequest: UnifiedRequest = UnifiedRequest("1.0.0", actions, payload)
        val unifiedRequestJson = Gson().toJson(unifiedRequest)

        // A missing client, a missing service or a null reply all leave intent null, which the
        // first branch below turns into an internal-error callback. The caller extras are stamped
        // only onto a non-null intent, and this also sets the class loader used to read the extras
        // checked next.
        var intent = mClient?.service?.executeKernelUnifiedApi(unifiedRequestJson)
        intent = intent?.let { putCallerSignatureExtras(it, UnifiedRequest::class.java.classLoader) }

        when {
            // Example: calling this before connectKernelService leaves mClient null, so onError
            // receives the built internal-error message and no activity is started.
            intent == null -> {
                kernelResultCallback.onError(
                    KernelErrorMessage.build(
                        Errors.ERROR_CODE_INTERNAL_ERROR,
                        "ComPass Kernel internal error.",
                        "Request could not be processed at this time."
                    )
                )
                return
            }
            // An error_code_message extra is forwarded to onError as-is, without wrapping in
            // KernelErrorMessage, and processing stops there.
            intent.extras?.getString("error_code_message") != null -> {
                kernelResultCallback.onError(intent.extras!!.getString("error_code_message")!!)
                return
            }
        }

        // onSuccess returns Unit, so directResult is non-null exactly when the "unified_data" extra
        // is present and success has already been reported. A null directResult means the kernel
        // gave no direct result, and the request must go through the client activity.
        val directResult = intent.extras?.getString("unified_data")?.let {
            kernelResultCallback.onSuccess(it)
        }

        // No direct result: run the request through the client activity and deliver the outcome via a messenger
        if (directResult == null) {
            // Runs for each Message delivered to the messenger created below. The Bundle must
            // carry a Boolean under isSuccess and a String under value; either cast throws if its
            // key is missing or holds another type.
            val messageCallback =
                Handler.Callback {
                    val isSuccess: Boolean = it.data.get("isSuccess") as Boolean
                    val kernelResult: String = it.data.get("value") as String

                    // Example: data with isSuccess = false routes value to onError, and isSuccess
                    // = true routes it to onSuccess. Returning true marks the message as handled.
                    if (isSuccess) {
                        kernelResultCallback.onSuccess(kernelResult)
                    } else if (!isSuccess) {
                        kernelResultCallback.onError(kernelResult)
                    }
                    return@Callback true
                }

            // Bound to the main looper, so the callback runs on the main thread whichever thread
            // started the request.
            val handler = Handler(Looper.getMainLooper(), messageCallback)
            // Messenger is Parcelable, so it can travel as an intent extra and let the receiving
            // activity reply to this handler.
            val messenger = Messenger(handler)
            val activityIntent = Intent(mContext, KernelClientActivity::class.java)
            // The stamped kernel intent is nested whole, as a Parcelable extra, for the activity
            // to use.
            activityIntent.putExtra("unifiedIntent", intent)
            activityIntent.putExtra("messenger", messenger)
            // NEW_TASK is needed because mContext may not be an Activity. CLEAR_TOP reuses an
            // existing KernelClientActivity in the task by closing the activities above it.
            activityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.startActivity(activityIntent)
        }
    }

    /**
     * Provide intent of 'AddBiometrics Activity' defined in Kernel.
     * @param addBiometricsRequest holds the program GUID, rId, form factor, user profile, consent id and modality.
     */
    @Throws(RemoteException::class)
    fun getAddBiometricsActivityIntent(addBiometricsRequest: AddBiometricsRequest): Intent? {
        // Returns null when not connected or when the service is not yet bound. This early-return
        // style gives the same null as the safe-call chains used in other getters.
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        // The request is flattened into a CardRequest with the AddBiometricsWithFormFactor action.
        // The two nulls fill positional slots between rId and formFactor. consentId and modality
        // travel as separate arguments rather than inside the CardRequest.
        val cardRequest = CardRequest(
            Actions.AddBiometricsWithFormFactor.name, addBiometricsRequest.programGUID,
            addBiometricsRequest.rId, null, null, addBiometricsRequest.formFactor, addBiometricsRequest.cpUserProfile
        )
        val intent = kernelServiceInterface.getAddBiometricsActivityIntent(cardRequest,addBiometricsRequest.consentId, addBiometricsRequest.modality) ?: return null
        // The ValidateBiometricsProfile class loader is set so that Parcelable extras from that
        // model package can be unmarshalled when the returned intent's extras are read.
        return putCallerSignatureExtras(intent, ValidateBiometricsProfile::class.java.classLoader)
    }

    /**
     * Provide intent of 'Execute Batch Operation Activity' defined in Kernel.
     */

    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith(expression = "getBatchOperationActivityIntentV1()")
    )
    /**
     * Forwards the request unchanged. It differs from the V1 method only in the request type, the
     * kernel method called, and the class loader set on the result.
     */
    @Throws(RemoteException::class)
    fun getBatchOperationActivityIntent(batchOperationRequest: BatchOperationRequest): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent = kernelServiceInterface.getBatchOperationActivityIntent(batchOperationRequest) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    /**
     * Provide intent of 'Execute Batch Operation Activity' defined in Kernel.
     */

    fun getBatchOperationActivityIntentV1(batchOperationRequestV1: BatchOperationRequestV1): Intent? {
        // Same null handling as the other intent getters, with the BatchOperationRequestV1 class
        // loader set on the result.
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent = kernelServiceInterface.getBatchOperationActivityIntentV1(batchOperationRequestV1) ?: return null
        return putCallerSignatureExtras(intent, BatchOperationRequestV1::class.java.classLoader)
    }

    /**
     * @return bio token intent
     */

    @Throws(RemoteException::class)
    fun getBioTokenGenerationActivityIntent(userBioTokenRequest: UserBioTokenRequest): Intent? {
        // Safe-call chain: a missing client, service or intent each yield null without throwing
        // here.
        val kernelServiceInterface = mClient?.service
        val intent = kernelServiceInterface?.getBioTokenActivityIntent(userBioTokenRequest)
        return intent?.let { putCallerSignatureExtras(it, UserBioTokenRequest::class.java.classLoader) }
    }

    /**
     * Provides JWT bio token intent
     */

    @Throws(RemoteException::class)
    fun getBioTokenJWTActivityIntent(jwt: String, reliantAppGUID: String): Intent? {
        // The JWT and reliant app GUID are passed as-is; no request object is built locally.
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent = kernelServiceInterface.getBioTokenJWTActivityIntent(jwt, reliantAppGUID) ?: return null
        return putCallerSignatureExtras(intent, BioTokenGenerationRequest::class.java.classLoader)
    }

    /**
     * Forwards the form-factor request unchanged to the service and stamps the result with the
     * CardRequest loader.
     */
    fun getBlacklistFormFactorActivityIntent(blacklistFormFactorReq: BlacklistFormFactorRequest): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent = kernelServiceInterface.getBlacklistFormFactorActivityIntent(blacklistFormFactorReq) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    /**
     * Gets the block card activity intent.
     * @param blacklistCardRequest the blacklist card request
     * @return the block card activity intent
     */

    @Deprecated(
        message = "The API has been deprecated in favour of the new blacklist API and would be removed eventually.",
        replaceWith = ReplaceWith(expression = "getBlacklistFormFactorActivityIntent(blacklistFormFactorRequest: BlacklistFormFactorRequest)")
    )
    @Throws(RemoteException::class)
    fun getBlockCardActivityIntent(blacklistCardRequest: BlacklistCardRequest): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getBlockCardActivityIntent(blacklistCardRequest)
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'ConsumerDeviceNumber Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     */

    @Throws(RemoteException::class)
    fun getConsumerDeviceNumberActivityIntent(programGUID: String): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        // Only the action name and program GUID are set on the CardRequest; the other constructor
        // parameters take their defaults.
        val intent = kernelServiceInterface.getConsumerDeviceNumberActivityIntent(
            CardRequest(
                Actions.ConsumerDeviceNumber.name, programGUID
            )) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    /**
     * Provide intent of 'CreateSVA Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     * @param sva sva information if you want to create empty sva in card, data type of sva is
     * SVA.
     */
    @JvmOverloads
    @Throws(RemoteException::class)
    fun getCreateSVAActivityIntent(
        programGUID: String,
        reliantAppGuid: String,
        rID: String? = null,
        sva: SVA,
        isProgramSpace: Boolean = false
    ): Intent? {
        // isProgramSpace chooses the action: true gives CreateProgramSva and false gives
        // CreateSva. The packed request and the action then go to getCreateSVAIntentType.
        // @JvmOverloads lets Java callers omit the defaulted parameters.
        return getCreateSVAIntentType(
            CreateProgramSVARequest(
                programGUID,
                reliantAppGuid,
                rID,
                sva
            ),
            if (isProgramSpace)
                Actions.CreateProgramSva.name
            else
                Actions.CreateSva.name
        )
    }

    /**
     * Dispatches on the runtime SVA subtype to the matching kernel method. A fresh SVA object is
     * built from the caller's, carrying only unit (plus eVoucherType for vouchers), so other
     * fields of the given SVA are not sent. Any other SVA subtype gives null. A null service or
     * reply also gives null, since the ?: return null inside each branch exits the whole function.
     */
    @Throws(RemoteException::class)
    private fun getCreateSVAIntentType(
        createProgramSVARequest: CreateProgramSVARequest,
        action: String
    ): Intent? {
        val kernelServiceInterface = mClient?.service
        val intent =
            when (val sva = createProgramSVARequest.sva) {
                is EVoucherSVA -> {
                    kernelServiceInterface?.getCreateSVAEVoucherActivityIntent(
                        CardRequest(
                            action,
                            createProgramSVARequest.programGUID,
                            createProgramSVARequest.rID,
                            reliantAppGuid = createProgramSVARequest.reliantAppGuid
                        ), EVoucherSVA(
                            sva.unit,
                            sva.eVoucherType
                        )
                    ) ?: return null
                }

                is FinancialSVA -> {
                    kernelServiceInterface?.getCreateSVAFinancialActivityIntent(
                        CardRequest(
                            action,
                            createProgramSVARequest.programGUID,
                            createProgramSVARequest.rID,
                            reliantAppGuid = createProgramSVARequest.reliantAppGuid
                        ), FinancialSVA(
                            sva.unit
                        )
                    ) ?: return null
                }

                else -> null
            }
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Same shape as exchangeKeys: it returns the service reply directly, and the non-null cast
     * throws when there is no client, no service or no reply.
     */
    fun getDataSchema(dataSchemaRequest: DataSchemaRequest): DataSchemaResponse {
        var dataSchemaResponse: DataSchemaResponse? = null
        if (mClient != null) {
            val kernelServiceInterface: KernelServiceInterface? = mClient!!.service
            if (kernelServiceInterface != null) {
                dataSchemaResponse = kernelServiceInterface.getDataSchema(dataSchemaRequest)
            }
        }
        return dataSchemaResponse as DataSchemaResponse
    }

    @Throws(RemoteException::class)
    fun getGenerateCpUserProfileActivityIntent(cpUserProfileRequest: GenerateCpUserProfileRequest): Intent? {
        // Forwards the profile request unchanged; the result carries the
        // GenerateCpUserProfileRequest class loader.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getGenerateCpUserProfileActivityIntent(cpUserProfileRequest)
        return intent?.let { putCallerSignatureExtras(it, GenerateCpUserProfileRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'AppDataBlock Read Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param rID reference string.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     * @param isShared boolean specifying if shared or not (false by default)
     */
    @Throws(RemoteException::class)
    fun getReadApplicationDataBlockActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String,
        isShared: Boolean = false
    ): Intent? {
        // isShared travels as a separate argument rather than inside the CardRequest. The action
        // is ReadAppDataBlob either way.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getReadApplicationDataBlockActivityIntent(
            CardRequest(
                Actions.ReadAppDataBlob.name,
                programGUID,
                rID,
                reliantAppGuid = reliantAppGuid
            ), isShared
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'AppDataChunck Read Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param indexes offsets which defined in loyalty program ( indexes )
     */
    @Throws(RemoteException::class)
    fun getReadApplicationDataRecordsActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String,
        indexes: IntArray
    ): Intent? {
        // indexes is passed to the service unchanged; an empty array is not checked here.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getReadApplicationDataRecordsActivityIntent(
            CardRequest(
                Actions.ReadAppDataChunks.name,
                programGUID,
                rID,
                reliantAppGuid = reliantAppGuid
            ), indexes
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    fun getReadProgramSpaceActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // Built like the other reads, with the action ReadProgramSpace and no extra payload.
        val intent = kernelServiceInterface?.getReadProgramSpaceActivityIntent(
            CardRequest(
                Actions.ReadProgramSpace.name,
                programGUID,
                rID,
                reliantAppGuid = reliantAppGuid
            )
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'ReadSVA' Activity defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     * @param svaUnit specific for program.
     */
    @JvmOverloads
    @Throws(RemoteException::class)
    fun getReadSVAActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String, svaUnit: String, isProgramSpace: Boolean = false
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // Example: isProgramSpace = true sends Actions.ReadProgramSVA with the given svaUnit,
        // while false sends Actions.ReadSVA with the same unit.
        val intent = kernelServiceInterface?.getReadSVAActivityIntent(
            CardRequest(
                if (isProgramSpace) Actions.ReadProgramSVA.name else Actions.ReadSVA.name,
                programGUID, rID,
                reliantAppGuid = reliantAppGuid
            ), svaUnit
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'ReadSVAList Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     */
    @JvmOverloads
    @Throws(RemoteException::class)
    fun getReadSVAListActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String, isProgramSpace: Boolean = false
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // isProgramSpace picks ProgramSVAList over SVAList; there is no unit argument, so the
        // whole list is requested.
        val intent = kernelServiceInterface?.getReadSVAListActivityIntent(
            CardRequest(
                if (isProgramSpace) Actions.ProgramSVAList.name else Actions.SVAList.name,
                programGUID, rID, reliantAppGuid = reliantAppGuid
            )
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    @Deprecated(
        message = "The API has been deprecated in favour of the new shared space API and would be removed eventually. Please note that due to schematic differences, new shared space APIs are not compatible with old APIs i.e. old and new APIs should not be used with each other for read and/or write operations.",
        replaceWith = ReplaceWith(
            expression = "getReadProgramSpaceActivityIntent(" +
                    "programGUID: String," +
                    "rID: String?," +
                    "reliantAppGuid: String" +
                    ")"
        )
    )
    @Throws(RemoteException::class)
    fun getReadSharedApplicationDataBlockActivityIntent(
        readSharedApplicationDataBlockRequest: ReadSharedApplicationDataBlockRequest
    ): Intent? {
        // Uses the same ReadAppDataBlob action as getReadApplicationDataBlockActivityIntent but a
        // different kernel method. The fields are copied out of the request object.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getReadSharedApplicationDataBlockActivityIntent(
            CardRequest(
                Actions.ReadAppDataBlob.name,
                readSharedApplicationDataBlockRequest.programGUID,
                readSharedApplicationDataBlockRequest.rID,
                reliantAppGuid = readSharedApplicationDataBlockRequest.reliantAppGuid
            )
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    @Deprecated(
        message = "The API has been deprecated in favour of the new shared space API and would be removed eventually. Please note that due to schematic differences, new shared space APIs are not compatible with old APIs i.e. old and new APIs should not be used with each other for read and/or write operations.",
        replaceWith = ReplaceWith(
            expression = "getReadProgramSpaceActivityIntent(" +
                    "programGUID: String," +
                    "rID: String?," +
                    "reliantAppGuid: String" +
                    ")"
        )
    )
    @Throws(RemoteException::class)
    fun getReadSharedApplicationDataRecordsActivityIntent(
        readSharedApplicationDataRecordRequest: ReadSharedApplicationDataRecordRequest
    ): Intent? {
        // The program GUID, rID, reliant app GUID and indexes are copied out of the request
        // object, with action ReadAppDataChunks.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getReadSharedApplicationDataRecordsActivityIntent(
            CardRequest(
                Actions.ReadAppDataChunks.name,
                readSharedApplicationDataRecordRequest.programGUID,
                readSharedApplicationDataRecordRequest.rID,
                reliantAppGuid = readSharedApplicationDataRecordRequest.reliantAppGuid
            ), readSharedApplicationDataRecordRequest.indexes
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'RegisterBasicUser Activity' defined in kernel.
     * @param registerBasicUserRequest holds the program GUID and the intended form factor.
     */

    @Deprecated(
        message = "This API will be removed in future upcoming releases",
        replaceWith = ReplaceWith(
            expression = "registerBasicUserV2(RegisterBasicUserRequestV2)",
            "com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2"
        )
    )

    /**
     * The old request is converted to RegisterBasicUserRequestV2 by copying programGUID and
     * formFactor. It is then sent through the same registerBasicUserV2 kernel call as the V2
     * overload below, so both overloads reach the kernel in the same form for those two fields.
     */
    fun getRegisterBasicUserActivityIntent(registerBasicUserRequest: RegisterBasicUserRequest): Intent? {
        val registerBasicUserRequestV2 = RegisterBasicUserRequestV2(
            registerBasicUserRequest.programGUID,
            registerBasicUserRequest.formFactor
        )

        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.registerBasicUserV2(
            CardRequest(
                Actions.BasicRegistrationDifferentProgram.name,
                registerBasicUserRequest.programGUID
            ),
            registerBasicUserRequestV2
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    fun getRegisterBasicUserActivityIntent(registerBasicUserRequest: RegisterBasicUserRequestV2): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The program GUID is placed both in the CardRequest and, through the request object, in
        // the second argument.
        val intent = kernelServiceInterface?.registerBasicUserV2(
            CardRequest(
                Actions.BasicRegistrationDifferentProgram.name,
                registerBasicUserRequest.programGUID
            ),
            registerBasicUserRequest
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    @Throws(RemoteException::class)
    fun getRegisterUserActivityIntent(registerUserRequest: RegisterUserRequest): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getRegisterUserActivityIntent(registerUserRequest)
        // The result carries the CaptureBiometricRequest class loader rather than the CardRequest
        // one used by most getters.
        return intent?.let { putCallerSignatureExtras(it, CaptureBiometricRequest::class.java.classLoader) }
    }

    /**
     * Provides JWT bio token registration intent
     */

    @Deprecated(
        message = "The API has been deprecated in favour of the new overloaded form with operationMode flag, and API would be removed eventually.",
        replaceWith = ReplaceWith(expression = "getRegisterUserForBioTokenActivityIntent(jwt, reliantAppGUID, operationMode)")
    )
    /**
     * Calls the service's V2 bio token registration method, which takes no operation mode.
     */
    @Throws(RemoteException::class)
    fun getRegisterUserForBioTokenActivityIntent(jwt: String, reliantAppGUID: String): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent = kernelServiceInterface.getRegisterUserForBioTokenActivityIntentV2(jwt, reliantAppGUID) ?: return null
        return putCallerSignatureExtras(intent, RegisterUserForBioTokenRequest::class.java.classLoader)
    }

    /**
     * Provides JWT bio token registration intent
     */

    fun getRegisterUserForBioTokenActivityIntent(
        jwt: String, reliantAppGUID: String, operationMode: OperationMode
    ): Intent? {
        // operationMode is passed through to the kernel's WithOperationMode variant. Apart from
        // that, this behaves like the deprecated two-argument form, including its null handling.
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        val intent =
            kernelServiceInterface.getRegisterUserForBioTokenActivityIntentWithOperationMode(
                jwt,
                reliantAppGUID,
                operationMode
            ) ?: return null
        return putCallerSignatureExtras(intent, RegisterUserForBioTokenRequest::class.java.classLoader)
    }

    /**
     * Provide intent of 'RegistrationData Activity' defined in Kernel.
     * @param programGuid specific for loyalty program.
     */

    fun getRegistrationDataActivityIntent(programGuid: String, reliantAppGuid: String): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        // rID is left at its default; only the action, program GUID and reliant app GUID are set.
        val intent = kernelServiceInterface.getRegistrationDataActivityIntent(
            CardRequest(
                Actions.RegistrationData.name,
                programGuid,
                reliantAppGuid = reliantAppGuid
            )
        ) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    /**
     * Same shape as exchangeKeys: with no client, no bound service or a null reply, the final
     * non-null cast throws.
     */
    @Throws(RemoteException::class)
    fun getSVADataIntegrityKey(sVADataIntegrityKeyReq: SVADataIntegrityKeyRequest): SVADataIntegrityKeyResponse {
        var kernelInternalResult: SVADataIntegrityKeyResponse? = null
        if (mClient != null) {
            val kernelServiceInterface = mClient!!.service
            if (kernelServiceInterface != null) {
                kernelInternalResult = kernelServiceInterface.getSVADataIntegrityKey(sVADataIntegrityKeyReq)
            }
        }
        return kernelInternalResult as SVADataIntegrityKeyResponse
    }

    /**
     * Provide intent of 'SVAOperation Activity' defined in Kernel.
     * @param programGUID specific for loyalty program.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     * @param svaOperation operation to run to sva.
     */

    @JvmOverloads
    @Throws(RemoteException::class)
    fun getSVAOperationActivityIntent(
        programGUID: String, reliantAppGuid: String,
        rID: String? = null, svaOperation: SVAOperation,
        isProgramSpace: Boolean = false
    ): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null
        // isProgramSpace selects ProgramSVAOperation over SVAOperation. The SVAOperation itself
        // travels beside the CardRequest, not inside it.
        val cardRequest = CardRequest(
            if (isProgramSpace) Actions.ProgramSVAOperation.name else Actions.SVAOperation.name,
            programGUID, rID, reliantAppGuid = reliantAppGuid
        )
        val intent = kernelServiceInterface.getSVAOperationActivityIntent(cardRequest, svaOperation) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    /**
     * Provide intent of 'UpdateCardProfile Activity' defined in Kernel.
     * @param programGuid specific for loyalty program.
     * @param rID reference id of cardholder (account).
     */

    @Throws(RemoteException::class)
    fun getUpdateCardProfileActivityIntent(programGuid: String, rID: String): Intent? {
        // The elvis return means the later safe call only runs with a non-null service. A null
        // reply also returns null, before any extras are stamped.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service ?: return null
        val intent = kernelServiceInterface?.getUpdateCardProfileActivityIntent(
            CardRequest(
                Actions.UpdateCardProfile.name,
                programGuid,
                rID
            )
        ) ?: return null
        return putCallerSignatureExtras(intent, CardRequest::class.java.classLoader)
    }

    @Throws(RemoteException::class)
    fun getUpgradeConsumerDeviceActivityIntent(upgradeConsumerDeviceRequest: UpgradeConsumerDeviceRequest): Intent? {
        if (mClient == null) return null
        val kernelServiceInterface = mClient!!.service ?: return null

        // The request is forwarded unchanged, and the result carries the
        // UpgradeConsumerDeviceRequest class loader.
        val intent = kernelServiceInterface.getUpgradeConsumerDeviceActivityIntent(upgradeConsumerDeviceRequest) ?: return null
        return putCallerSignatureExtras(intent, UpgradeConsumerDeviceRequest::class.java.classLoader)
    }
    /**
     * Provide intent of 'UserIdentification Activity' defined in Kernel.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     * @param jwt request token.
     * @param cacheHashesIfIdentified whether hashes are cached once the user is identified.
     */

    fun getUserIdentificationActivityIntent(reliantAppGuid: String, jwt: String, cacheHashesIfIdentified: Boolean = false): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The kernel receives jwt first and reliantAppGuid second, the reverse of this method's
        // parameter order.
        val intent = kernelServiceInterface?.getUserIdentificationActivityIntent(jwt, reliantAppGuid)
        // The loader is set before the extras are read, so the Bundle can be unparcelled for the
        // error lookup below.
        intent?.setExtrasClassLoader(CaptureBiometricRequest::class.java.classLoader)
        // An intent carrying an error extra gives null, the same result as a missing service.
        if (intent?.extras?.getString("error") != null) {
            intent.extras?.getString("error")!!
            return null
        }
        // The flag is stored as the string true or false, not as a Boolean extra, and only on
        // intents that passed the error check.
        intent?.putExtra("cache_hashes", cacheHashesIfIdentified.toString())
        return intent?.let { putCallerSignatureExtras(it, CaptureBiometricRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'UserVerification Activity' defined in Kernel.
     * @param jwt request token.
     * @param reliantAppGuid reference of applicationGuid calling this API.
     */

    fun getUserVerificationActivityIntent(jwt: String, reliantAppGuid: String): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // Same error check as user identification. The loader set here is replaced by the
        // CardRequest one when the signature extras are added.
        val intent = kernelServiceInterface?.getUserVerificationActivityIntent(jwt, reliantAppGuid)
        intent?.setExtrasClassLoader(CaptureBiometricRequest::class.java.classLoader)
        if (intent?.extras?.getString("error") != null) {
            intent.extras?.getString("error")!!
            return null
        }
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provides bio token verification intent
     */

    @Throws(RemoteException::class)
    fun getVerifyBioTokenActivityIntent(verificationUserBioTokenRequest: VerificationUserBioTokenRequest): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getVerifyBioTokenActivityIntent(verificationUserBioTokenRequest)
        // Uses the class loader of the runtime class of the request object passed in, not a fixed
        // model class.
        return intent?.let { putCallerSignatureExtras(it, verificationUserBioTokenRequest.javaClass.classLoader) }
    }

    /**
     * Provides JWT bio token verification intent
     */

    @Throws(RemoteException::class)
    fun getVerifyBioTokenJWTActivityIntent(jwt: String, reliantAppGuid: String): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.getVerifyBioTokenJWTActivityIntent(jwt, reliantAppGuid)
        // Same error-extra check and loader replacement as getUserVerificationActivityIntent.
        intent?.setExtrasClassLoader(CaptureBiometricRequest::class.java.classLoader)
        if (intent?.extras?.getString("error") != null) {
            intent.extras?.getString("error")!!
            return null
        }
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    fun getVerifyPasscodeActivityIntent(verifyPasscodeRequest: VerifyPasscodeRequest): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The request is forwarded unchanged to the service's passcode verification method.
        val intent = kernelServiceInterface?.getPasscodeVerificationActivityIntent(verifyPasscodeRequest)
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'VerifyPasscode' defined in kernel.
     * @param passcode passcode to verify
     * @param rID reference id of cardholder (account)
     * @param programGUID program guid
     */

    @Deprecated(
        message = "Use the new API for verification.",
        replaceWith = ReplaceWith(
            expression = "getVerifyPasscodeActivityIntent(VerifyPasscodeRequest)"
        )
    )
    /**
     * Goes through the generic accessCardModule call with action VerifyPasscode, placing the
     * passcode in the CardRequest's fourth positional slot after rID.
     */
    fun getVerifyPasscodeActivityIntent(passcode: String, rID: String? = null, programGUID: String): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent = kernelServiceInterface?.accessCardModule(
            CardRequest(Actions.VerifyPasscode.name, programGUID, rID, passcode)
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'AppDataBlock' write defined in Kernel.
     * @param programGUID loyalty program id.
     * @param rID reference id of the card.
     * @param reliantAppGuid app id.
     * @param appDataBlock specific data type to exchange.
     * @param isShared represent whether specific data is shared or not.
     */
    @Throws(RemoteException::class)
    fun getWriteApplicationDataBlockActivityIntent(
        programGUID: String, rID: String? = null,
        reliantAppGuid: String,
        appDataBlock: ByteArray,
        isShared: Boolean = false
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The raw bytes and isShared are wrapped in an ApplicationDataBlock beside the
        // CardRequest; the byte array is not checked here.
        val intent = kernelServiceInterface?.getWriteAppDataBlockActivityIntent(
            CardRequest(
                Actions.WriteAppDataBlock.name, programGUID, rID,
                reliantAppGuid = reliantAppGuid
            ),
            ApplicationDataBlock(appDataBlock, isShared)
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'AppDataChunck Write Activity' defined in Kernel.
     * @param programGUID refer to specific loyalty program id.
     * @param rID reference id of the card.
     * @param reliantAppGuid app id.
     * @param appDataRecord refers to specific data record.
     */
    @Throws(RemoteException::class)
    fun getWriteApplicationDataRecordsActivityIntent(
        appDataRecord: List<ApplicationRecord>,
        programGUID: String, rID: String? = null,
        reliantAppGuid: String
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The record list goes beside the CardRequest unchanged, with action WriteAppDataRecord;
        // an empty list is not checked here.
        val intent = kernelServiceInterface?.getWriteApplicationDataRecordsActivityIntent(
            CardRequest(Actions.WriteAppDataRecord.name, programGUID, rID, reliantAppGuid = reliantAppGuid),
            appDataRecord
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent for 'WritePasscode' defined in Kernel.
     * @param passcode string value of user passcode.
     * @param rID reference id of cardholder (account)
     * @param programGUID program guid
     */

    fun getWritePasscodeActivityIntent(passcode: String, rID: String? = null, programGUID: String): Intent? {
        // Same accessCardModule path as the deprecated passcode verification; only the action
        // differs, WritePasscode instead of VerifyPasscode.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        val intent =
            kernelServiceInterface?.accessCardModule(
                CardRequest(
                    Actions.WritePasscode.name, programGUID, rID, passcode
                )
            )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Provide intent of 'WriteProfile Activity' defined in Kernel.
     * @param programGuid specific for loyalty program.
     * @param rID reference id of cardholder (account)
     */

    fun getWriteProfileActivityIntent(programGuid: String, rID: String): Intent? {
        // Returns null early when there is no service. It calls accessCardModule with action
        // WriteProfileApi and no passcode.
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service ?: return null
        val intent = kernelServiceInterface?.accessCardModule(
            CardRequest(Actions.WriteProfileApi.name, programGuid, rID)
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    fun getWriteProgramSpaceActivityIntent(
        writeProgramSpaceDataRequest: WriteProgramSpaceDataRequest
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The CardRequest carries only the action; the program and record details travel in
        // writeProgramSpaceDataRequest.
        val intent = kernelServiceInterface?.getWriteProgramSpaceActivityIntent(
            CardRequest(
                Actions.WriteProgramSpace.name
            ), writeProgramSpaceDataRequest
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    @Deprecated(
        message = "The API has been deprecated in favour of the new shared space API and would be removed eventually. Please note that due to schematic differences, new shared space APIs are not compatible with old APIs i.e. old and new APIs should not be used with each other for read and/or write operations.",
        replaceWith = ReplaceWith(
            expression = "getWriteProgramSpaceActivityIntent(WriteProgramSpaceDataRequest)",
            "com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest"
        )
    )
    @Throws(RemoteException::class)
    fun getWriteSharedApplicationDataBlockActivityIntent(
        writeSharedApplicationDataBlockRequest: WriteSharedApplicationDataBlockRequest
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // Always passes false as the shared flag of the ApplicationDataBlock, whatever the request
        // holds.
        val intent = kernelServiceInterface?.getWriteSharedAppDataBlockActivityIntent(
            CardRequest(
                Actions.WriteAppDataBlock.name,
                writeSharedApplicationDataBlockRequest.programGUID,
                writeSharedApplicationDataBlockRequest.rID,
                reliantAppGuid = writeSharedApplicationDataBlockRequest.reliantAppGuid
            ),
            ApplicationDataBlock(writeSharedApplicationDataBlockRequest.appDataBlock, false)
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    @Deprecated(
        message = "The API has been deprecated in favour of the new shared space API and would be removed eventually. Please note that due to schematic differences, new shared space APIs are not compatible with old APIs i.e. old and new APIs should not be used with each other for read and/or write operations.",
        replaceWith = ReplaceWith(
            expression = "getWriteProgramSpaceActivityIntent(WriteProgramSpaceDataRequest)",
            "com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest"
        )
    )
    @Throws(RemoteException::class)
    fun getWriteSharedApplicationDataRecordsActivityIntent(
        writeSharedApplicationDataRecordsRequest: WriteSharedApplicationDataRecordRequest
    ): Intent? {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        // The fields and record list are copied out of the request object, with action
        // WriteAppDataRecord.
        val intent = kernelServiceInterface?.getWriteSharedApplicationDataRecordsActivityIntent(
            CardRequest(
                Actions.WriteAppDataRecord.name,
                writeSharedApplicationDataRecordsRequest.programGUID,
                writeSharedApplicationDataRecordsRequest.rID,
                reliantAppGuid = writeSharedApplicationDataRecordsRequest.reliantAppGuid
            ),
            writeSharedApplicationDataRecordsRequest.appDataRecord
        )
        return intent?.let { putCallerSignatureExtras(it, CardRequest::class.java.classLoader) }
    }

    /**
     * Attaches the caller's package name and the client version code to a kernel intent.
     */
    protected fun putCallerSignatureExtras(intent: Intent, loader: ClassLoader): Intent {
        // Every intent getter ends here, so each returned intent carries the caller's package name
        // and a fixed client version string. mContext is always set by then, because a non-null
        // intent can only come from a service reached through mClient. The same Intent is modified
        // in place and returned.
        intent.setExtrasClassLoader(loader)
        intent.putExtra("package_name_caller", mContext.packageName)
        intent.putExtra("client_version_code", "20601")
        return intent
    }

    /**
     * registerUserWithPassCode call via ComPass Kernel.
     * @param programGuid program guid
     * @return result status getting from ComPass Kernel.
     */
    @Deprecated(
        message = "This API will be removed in future upcoming releases",
        replaceWith = ReplaceWith("registerBasicUser(RegisterBasicUserRequest)", "com.sylatix.compass.model.passcode.RegisterBasicUserRequest")
    )
    /**
     * Never returns null. When the service is missing or returns nothing, a fresh response with
     * ResponseStatus.ERROR is built instead.
     */
    @Throws(RemoteException::class)
    fun registerUserWithPassCode(programGuid: String): RegisterWithPassCodeResponse {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        var kernelServiceResult: RegisterWithPassCodeResponse? = kernelServiceInterface?.registerUserWithPasscode(programGuid)

        if (kernelServiceResult == null) {
            kernelServiceResult = RegisterWithPassCodeResponse()
            // With no client, the message keeps the response's default value. With a client, the
            // message comes from KernelServiceConsumerUtil using mContext, which is initialized
            // whenever mClient exists.
            if (mClient != null) {
                kernelServiceResult.message = KernelServiceConsumerUtil.getErrorString(
                    mContext,
                    mClient!!
                )
            }
            kernelServiceResult.responseStatus = ResponseStatus.ERROR
        }
        return kernelServiceResult
    }

    /**
     * Same fallback as registerUserWithPassCode. When a client exists, it also fills a default
     * error code, so callers can branch on responseStatus without null checks.
     */
    @Throws(RemoteException::class)
    fun roleAssignment(roleAssignmentReq: RoleAssignmentRequest): RoleAssignmentResponse {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        var kernelServiceResult: RoleAssignmentResponse? = kernelServiceInterface?.roleAssignment(roleAssignmentReq)

        if (kernelServiceResult == null) {
            kernelServiceResult = RoleAssignmentResponse()
            if (mClient != null) {
                kernelServiceResult.message = KernelServiceConsumerUtil.getErrorString(mContext, mClient!!)
                kernelServiceResult.errorCode = KernelServiceConsumerUtil.getDefaultErrorCode(mContext)
            }
            kernelServiceResult.responseStatus = ResponseStatus.ERROR
        }
        return kernelServiceResult
    }

    /**
     * Same fallback shape as roleAssignment. Example: a connected client whose service is not yet
     * bound yields a ConsentResponse with ERROR status, plus the message and error code from
     * KernelServiceConsumerUtil.
     */
    fun saveBiometricConsent(consentReq: Consent): ConsentResponse {
        val kernelServiceInterface: KernelServiceInterface? = mClient?.service
        var kernelServiceResult: ConsentResponse? = kernelServiceInterface?.saveBiometricConsent(consentReq)
        if (kernelServiceResult == null) {
            kernelServiceResult = ConsentResponse()
            if (mClient != null) {
                kernelServiceResult.message = KernelServiceConsumerUtil.getErrorString(mContext, mClient!!)
                kernelServiceResult.errorCode = KernelServiceConsumerUtil.getDefaultErrorCode(mContext)
            }
            kernelServiceResult.responseStatus = ResponseStatus.ERROR
        }
        return kernelServiceResult;
    }
}
