/*
 * Drives the kernel SDK from an activity: KernelStandIn.install() puts a kernel in place, a Screen
 * binds to it with connectKernelService, and each operation is an intent from getKernelService()
 * that run() launches, has the kernel answer and returns as an ActivityResult. Successful answers
 * carry their payload in the "data" extra and failures an "error_code" int. The kernel keeps state
 * across calls within a test, so registrations, card writes and balances build on earlier steps.
 * Its biometricsOf, cardRid and cardNumber properties set whose biometrics are captured and which
 * card is present.
 */
package com.valtavik.kyazanga.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Base64
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import callback.KernelResultCallback
import com.android.internal.os.IResultReceiver
import com.sylatix.compass.base.Actions
import com.sylatix.compass.base.ConsentValue
import com.sylatix.compass.base.EnrolmentStatus
import com.sylatix.compass.base.OperationMode
import com.sylatix.compass.base.ResponseStatus
import com.sylatix.compass.base.ServiceConnectionListener
import com.sylatix.compass.jwt.BioTokenGenerationRequest
import com.sylatix.compass.jwt.BioTokenGenerationResult
import com.sylatix.compass.jwt.BioTokenVerificationRequest
import com.sylatix.compass.jwt.BioTokenVerificationResult
import com.sylatix.compass.jwt.JWTRequestModel
import com.sylatix.compass.jwt.JWTResponseParser
import com.sylatix.compass.jwt.JwtConstants
import com.sylatix.compass.jwt.JwtRegisterUserRequest
import com.sylatix.compass.jwt.JwtRegisterUserResponse
import com.sylatix.compass.model.KeyExchange
import com.sylatix.compass.model.KeyExchangeRequest
import com.sylatix.compass.model.KeyExchangeResponse
import com.sylatix.compass.model.batch.BatchOperationRequest
import com.sylatix.compass.model.batch.Operations
import com.sylatix.compass.model.batch.response.BatchOperationResponse
import com.sylatix.compass.model.batch.response.ExecutionStatus
import com.sylatix.compass.model.batch.response.ReadApplicationBlobResponse
import com.sylatix.compass.model.batchV1.BatchOperationRequestV1
import com.sylatix.compass.model.batchV1.OperationsV1
import com.sylatix.compass.model.batchV1.response.BatchOperationResponseV1
import com.sylatix.compass.model.biometric.AddBiometricsRequest
import com.sylatix.compass.model.biometric.ValidateBiometricsProfile
import com.sylatix.compass.model.biometric.VerifyBioTokenResponse
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.biometrictoken.Tag
import com.sylatix.compass.model.biometrictoken.UserBioTokenRequest
import com.sylatix.compass.model.biometrictoken.VerificationUserBioTokenRequest
import com.sylatix.compass.model.blacklist.BlacklistFormFactorRequest
import com.sylatix.compass.model.blacklist.BlacklistFormFactorResponse
import com.sylatix.compass.model.blacklist.FormFactorStatus
import com.sylatix.compass.model.card.BlacklistCardRequest
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.card.ReadSharedApplicationDataBlockRequest
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.card.VerifyPasscodeRequest
import com.sylatix.compass.model.card.VerifyPasscodeResponse
import com.sylatix.compass.model.card.WriteSharedApplicationDataBlockRequest
import com.sylatix.compass.model.consent.Consent
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileRequest
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileResponse
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceRequest
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceResponse
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.EVoucherType
import com.sylatix.compass.model.sva.SVADataIntegrityKeyRequest
import com.sylatix.compass.model.sva.SVADataIntegrityKeyResponse
import com.sylatix.compass.model.sva.SVAOperation
import com.sylatix.compass.model.sva.SVAOperationType
import com.sylatix.compass.model.sva.SVARecord
import com.sylatix.compass.model.userregistration.RegisterUserRequest
import com.sylatix.compass.model.userrole.RoleAssignmentRequest
import kernel.KernelStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class KernelSideTest {
    /** A kernel-connected screen that launches what it is given and keeps the results. */
    class Screen : CompassKernelUIController.BaseActivity() {
        /**
         * One [connected, code, message] triple per connect callback, in the order they arrive.
         */
        val outcomes = ArrayList<List<Any?>>()
        val results = ArrayList<ActivityResult>()
        /**
         * Registered as a field initialiser because AndroidX accepts registerForActivityResult
         * only before the activity is started; each result is appended to results, which run()
         * reads.
         */
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { results += it }
    }

    private lateinit var kernel: KernelStandIn
    private lateinit var screen: Screen
    /**
     * Resolved from screen on each use, after setUp has connected it.
     */
    private val sdk get() = screen.getKernelService()
    private val program = "PLACEHOLDER_GUID_1"
    /**
     * reliant is the GUID the screen connects with and passes as the relying app on requests;
     * program is the program GUID that the requests name.
     */
    private val reliant = "PLACEHOLDER_GUID_2"

    @Before
    fun setUp() {
        // The kernel is installed before the screen connects, because connected() binds at once.
        kernel = KernelStandIn.install()
        screen = connected(reliant)
    }

    /**
     * Builds and resumes a new Screen, connects it with the given GUID and records each callback
     * in outcomes; idling the main looper lets the bind and validation callbacks run before the
     * screen is returned.
     */
    private fun connected(guid: String) = Robolectric.buildActivity(Screen::class.java).setup().get().apply {
        connectKernelService(guid) { connected, code, message -> outcomes += listOf(connected, code, message) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Launches through the screen's launcher and has the kernel answer that pending launch; the
     * result must already be appended by then, since results.last() throws NoSuchElementException
     * on an empty list.
     */
    private fun run(intent: Intent?): ActivityResult {
        screen.launcher.launch(intent)
        kernel.answerNext(screen)
        return screen.results.last()
    }

    /**
     * The payload a successful answer carries under "data"; both getters throw a
     * NullPointerException on a result with no data intent.
     */
    private val ActivityResult.value get() = data!!.extras!!.get("data")
    /**
     * 0 when the answer has no error_code.
     */
    private val ActivityResult.errorCode get() = data!!.getIntExtra("error_code", 0)

    @Test
    fun connectsAValidatedAppAndRefusesAnUnknownOne() {
        // The reliant GUID connected with true and with no error code or message.
        assertEquals(listOf(listOf(true, null, null)), screen.outcomes)
        assertEquals(reliant, screen.reliantAppGUID)
        val refused = connected("UNKNOWN_GUID")
        // An unknown GUID is refused with 603 and that message, and its SDK then builds no
        // intents.
        assertEquals(listOf(listOf(false, 603, "Kernel service error")), refused.outcomes)
        assertNull(refused.getKernelService().getRegistrationDataActivityIntent(program, "UNKNOWN_GUID"))
    }

    @Test
    fun reportsAKernelThatGoesAwayAndUnbindsWhenTheScreenEnds() {
        var disconnected = false
        // Calling onServiceDisconnected on the first bound connection, as the system would, must
        // reach the disconnect callback.
        screen.setDisconnectCallback { disconnected = true }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.boundServiceConnections.first().onServiceDisconnected(null) // the kernel's process ends
        assertTrue(disconnected)
        // A second screen is connected and then taken through pause, stop and destroy; destroying
        // it must unbind exactly the connection it bound, and nothing else is unbound in this
        // test.
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        controller.get().connectKernelService(reliant) { _, _, _ -> }
        shadowOf(Looper.getMainLooper()).idle()
        val connection = app.boundServiceConnections.last()
        controller.pause().stop().destroy()
        assertEquals(connection, app.unboundServiceConnections.single())
    }

    @Test
    fun aBindTheKernelRefusesLeavesNoConnection() {
        // The start that the screen sent to the kernel in setUp, which carries the ResultReceiver
        // for the validation answer.
        val bind = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // The kernel answers through the binder the receiver carries (Robolectric's send would stay in the copy)
        (ResultReceiver::class.java.getDeclaredField("mReceiver").apply { isAccessible = true }
            .get(bind.getParcelableExtra<ResultReceiver>("validation_result")) as IResultReceiver).send(100, Bundle().apply { putInt("error_code", 603) })
        shadowOf(Looper.getMainLooper()).idle()
        // A refused validation with error 603 reports a failed connection through the same connect
        // callback.
        assertEquals(listOf(false, 603, "Kernel service error"), screen.outcomes.last())
        val heard = ArrayList<Any>()
        // A listener attached after the refusal hears nothing, because the earlier outcome is not
        // replayed.
        sdk.attachListener(object : ServiceConnectionListener { // a listener attached later
            override fun onServiceConnected() { heard += true }
            override fun onServiceDisconnected() { heard += false }
            override fun onUnableToBind(reason: Int) { heard += reason }
        })
        assertEquals(emptyList<Any>(), heard)
        // No intents are built for the refused connection either.
        assertNull(sdk.getRegistrationDataActivityIntent(program, reliant))
    }

    @Test
    fun readsRegistrationData() {
        // The intent is explicit for the kernel's package and carries the caller's package name
        // and client version code as string extras.
        val intent = sdk.getRegistrationDataActivityIntent(program, reliant)!!
        assertEquals("com.sylatix.compass.kernel", intent.component!!.packageName)
        assertEquals("com.valtavik.kyazanga", intent.getStringExtra("package_name_caller"))
        assertEquals("20601", intent.getStringExtra("client_version_code"))
        val status = run(intent).value as RegistrationStatusData
        assertEquals("RID-0001", status.rId)
        // The stored user RID-0001 is registered in the program, with BIO among its authentication
        // types.
        assertTrue(status.isRegisteredInProgram && AuthenticationType.BIO in status.authMethods.authType)
        // OTHER_PROGRAM, which the unified API test below shows reported as an unknown program,
        // yields 300.
        assertEquals(300, run(sdk.getRegistrationDataActivityIntent("OTHER_PROGRAM", reliant)).errorCode)
    }

    /**
     * Saves a consent with the given value, signs a registration JWT over every Modality with that
     * consent id, and runs bio-token registration in BEST_AVAILABLE mode; each call records a new
     * consent.
     */
    private fun registerBiometrics(value: ConsentValue): ActivityResult {
        val consentId = sdk.saveBiometricConsent(Consent(value, program)).consentId
        val jwt = screen.getCompassHelper().generateBioTokenRegistrationJWT(reliant, program, consentId, Modality.values().toList())
        return run(sdk.getRegisterUserForBioTokenActivityIntent(jwt, reliant, OperationMode.BEST_AVAILABLE))
    }

    @Test
    fun registersBiometricsWithConsent() {
        val first = screen.getCompassHelper().parseBioTokenResponse(registerBiometrics(ConsentValue.ACCEPT).value as String)
        // The first accepted registration creates RID-0002 as NEW, and repeating it finds the same
        // RID as EXISTING.
        assertEquals("RID-0002" to EnrolmentStatus.NEW, first.rId to first.enrolmentStatus)
        val again = screen.getCompassHelper().parseBioTokenResponse(registerBiometrics(ConsentValue.ACCEPT).value as String)
        assertEquals("RID-0002" to EnrolmentStatus.EXISTING, again.rId to again.enrolmentStatus)
        // A declined consent makes the registration fail with 403.
        assertEquals(403, registerBiometrics(ConsentValue.DECLINE).errorCode)
    }

    @Test
    fun registersABasicUserAndWritesProfileAndPasscode() {
        // RID-0001 is already stored, so the first new user gets RID-0002.
        val rId = run(sdk.getRegisterBasicUserActivityIntent(RegisterBasicUserRequestV2(program, FormFactor.NONE))).value.toString()
        assertEquals("RID-0002", rId)
        // Writing the profile to the card returns the card number.
        assertEquals("CDN-0001", run(sdk.getWriteProfileActivityIntent(program, rId)).value)
        assertEquals(Activity.RESULT_OK, run(sdk.getWritePasscodeActivityIntent("123456", rId, program)).resultCode)
        val wrong = run(sdk.getVerifyPasscodeActivityIntent(VerifyPasscodeRequest("000000", program))).value as VerifyPasscodeResponse
        // A wrong passcode fails, with a retry count of 2.
        assertEquals(false to 2, wrong.status to wrong.counter!!.retryCount)
        val right = run(sdk.getVerifyPasscodeActivityIntent(VerifyPasscodeRequest("123456", program))).value as VerifyPasscodeResponse
        // The right passcode succeeds and names the user it belongs to.
        assertEquals(true to rId, right.status to right.rid)
    }

    @Test
    fun identifiesAUserThenWritesTheirProfile() {
        // Before any identification, the profile write for RID-0001 fails with 763; after the
        // identification below, the same write returns the card number.
        assertEquals(763, run(sdk.getWriteProfileActivityIntent(program, "RID-0001")).errorCode)
        // Sets whose biometrics the kernel captures.
        kernel.biometricsOf = "RID-0001"
        val helper = screen.getCompassHelper()
        val jwt = helper.generateUserIdentificationJWT(reliant, program, listOf(Modality.FACE))
        // The third argument appears in the intent as the string extra cache_hashes "true".
        val intent = sdk.getUserIdentificationActivityIntent(screen.reliantAppGUID, jwt, true)!!
        assertEquals("true", intent.getStringExtra("cache_hashes"))
        // The answer is a JWT whose Success data is the identified RID.
        val rId = (helper.parseJWT(run(intent).value.toString()) as CompassKernelUIController.CompassHelper.CompassJWTResponse.Success).data!!
        assertEquals("RID-0001", rId)
        assertEquals("CDN-0001", run(sdk.getWriteProfileActivityIntent(program, rId)).value)
    }

    @Test
    fun exchangesKeysAndReadsBackTheProgramSpace() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // The pair goes through Base64 and loadKeyPair to get the key pair that the shared-space
        // API uses.
        val keys = BiometricKeyHelper.loadKeyPair(Base64.encodeToString(pair.public.encoded, Base64.DEFAULT),
            Base64.encodeToString(pair.private.encoded, Base64.DEFAULT))
        val api = SharedSpaceApi(sdk, reliant, program)
        // The kernel's key from the exchange is stored before the read-back below is validated.
        BiometricKeyHelper.storeKernelKey(api.exchangeKey(BiometricKeyHelper.getSessionToken()!!, keys.public).kernelEncPublicKey!!)
        // holder has a user section and a location section, and is written for RID-0001 as is.
        val holder = """{"user":{"firstName":"Amina","lastName":"Nakato","mobileNumber":"0700","age":41,"address":"Kyazanga"},
            "location":{"collectionsPaid":3,"totalAmountPaid":150.5}}"""
        run(sdk.getWriteProgramSpaceActivityIntent(WriteProgramSpaceDataRequest(program, reliant, "RID-0001", holder)))
        val read = run(sdk.getReadProgramSpaceActivityIntent(program, "RID-0001", reliant)).value as ReadProgramSpaceDataResponse
        // runBlocking lets the test call validate, which suspends.
        runBlocking {
            // Validating the read response yields the stored document with its fields parsed, such
            // as the user's first name and a totalAmountPaid of 150.5.
            val data = (api.validate(read) as SharedSpaceValidationDecryptionResponse.Success).data
            assertEquals("Amina" to 150.5, data.user.firstName to data.location!!.totalAmountPaid)
            assertEquals(SchemaResult.Valid, api.validate(holder))
            // A document with only an empty location fails the schema.
            assertTrue(api.validate("""{"location":{}}""") is SchemaResult.Invalid)
        }
    }

    @Test
    fun writesAndReadsApplicationData() {
        val block = byteArrayOf(1, 2, 3)
        run(sdk.getWriteApplicationDataBlockActivityIntent(program, "RID-0001", reliant, block))
        // Reading the block back for the same RID returns the same three bytes.
        assertArrayEquals(block, run(sdk.getReadApplicationDataBlockActivityIntent(program, "RID-0001", reliant)).value as ByteArray)
        run(sdk.getWriteApplicationDataRecordsActivityIntent(listOf(ApplicationRecord(4, byteArrayOf(9))), program, null, reliant))
        // Records are addressed by number, so reading record 4 returns the one written with chunk
        // [9].
        val records = run(sdk.getReadApplicationDataRecordsActivityIntent(program, null, reliant, intArrayOf(4))).value as List<*>
        assertArrayEquals(byteArrayOf(9), (records.single() as ApplicationRecord).chunk)
        // RID-0009, which this test never wrote for, gives 764.
        assertEquals(764, run(sdk.getReadApplicationDataBlockActivityIntent(program, "RID-0009", reliant)).errorCode)
        run(sdk.getWriteSharedApplicationDataBlockActivityIntent(WriteSharedApplicationDataBlockRequest(program, reliant, byteArrayOf(5))))
        // The shared block is written and read back without any RID.
        val shared = run(sdk.getReadSharedApplicationDataBlockActivityIntent(ReadSharedApplicationDataBlockRequest(program, reliantAppGuid = reliant)))
        assertArrayEquals(byteArrayOf(5), shared.value as ByteArray)
        // A null RID reads back the block written for RID-0001 above.
        assertArrayEquals(block, run(sdk.getReadApplicationDataBlockActivityIntent(program, null, reliant)).value as ByteArray)
    }

    @Test
    fun createsReadsAndOperatesAStoredValueAccount() {
        // Creates a commodity account named rice, then adds 5 to it and takes 2 from it.
        run(sdk.getCreateSVAActivityIntent(program, reliant, null, EVoucherSVA("rice", EVoucherType.COMMODITY)))
        run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 5, SVAOperationType.INCREASE)))
        run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 2, SVAOperationType.DECREASE)))
        val sva = run(sdk.getReadSVAActivityIntent(program, null, reliant, "rice")).value as SVARecord
        // The balance is 5 − 2 = 3, and 2 transactions are counted: the increase and the decrease,
        // not the creation.
        assertEquals(3 to 2, sva.currentBalance to sva.transactionCount)
        // Taking 9 from a balance of 3 is refused with 728.
        assertEquals(728, run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 9, SVAOperationType.DECREASE))).errorCode)
        // The integrity key request returns error code 0.
        assertEquals(0, sdk.getSVADataIntegrityKey(SVADataIntegrityKeyRequest(reliant, reliant)).errorCode)
    }

    /**
     * Writes the value into a Parcel, rewinds to position 0 so that the creator reads from the
     * start, rebuilds the value and recycles the parcel; equality with the original shows that
     * writing and reading agree field for field.
     */
    private fun <T : Parcelable> parceled(value: T, creator: Parcelable.Creator<T>): T = Parcel.obtain().run {
        value.writeToParcel(this, 0)
        setDataPosition(0)
        creator.createFromParcel(this).also { recycle() }
    }

    @Test
    fun kernelRepliesWithoutAKeyCrossAsParcels() {
        // A key exchange for an unknown GUID gets a reply without a kernel key, and that reply
        // must survive the round trip with the field still empty.
        val refused = sdk.exchangeKeys(KeyExchangeRequest("UNKNOWN_GUID", reliant, rsa().public, KeyExchange.PROGRAM_SPACE))
        assertEquals(refused, parceled(refused, KeyExchangeResponse.CREATOR))
        val sva = sdk.getSVADataIntegrityKey(SVADataIntegrityKeyRequest(reliant, reliant))
        // A reply with pOIDeviceId cleared and a default-constructed reply must both come back
        // equal to what was written.
        for (reply in listOf(sva.copy(pOIDeviceId = null), SVADataIntegrityKeyResponse())) {
            assertEquals(reply, parceled(reply, SVADataIntegrityKeyResponse.CREATOR))
        }
    }

    /**
     * Saves an accepted consent for program and returns its id.
     */
    private fun accepted() = sdk.saveBiometricConsent(Consent(ConsentValue.ACCEPT, program)).consentId

    /** The caller's own key pair, swapped with the kernel's through the SDK; gives the kernel's key. */
    private fun exchange(pair: KeyPair) = sdk.exchangeKeys(KeyExchangeRequest(reliant, reliant, pair.public, KeyExchange.PROGRAM_SPACE)).kernelEncPublicKey!!

    /**
     * A fresh 2048-bit RSA pair on each call, so a pair made here and not exchanged is unknown to
     * the kernel.
     */
    private fun rsa() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    @Test
    fun registersAUserByBiometricCapture() {
        val consent = accepted()
        // Each call registers FACE under the same accepted consent.
        val register = { run(sdk.getRegisterUserActivityIntent(RegisterUserRequest(program, consent, listOf(Modality.FACE)))) }
        assertEquals("RID-0002", register().value)
        assertEquals(512, register().errorCode) // the same person again
        kernel.biometricsOf = null // another person
        assertEquals("RID-0003", register().value)
        // A consent id that was never saved gives 400.
        assertEquals(400, run(sdk.getRegisterUserActivityIntent(RegisterUserRequest(program, "CONSENT-0404"))).errorCode)
    }

    @Test
    fun addsBiometricsAndUpdatesTheCardProfile() {
        // A new basic user whose profile is written to the card, so that biometrics can be added
        // to it.
        val rId = run(sdk.getRegisterBasicUserActivityIntent(RegisterBasicUserRequestV2(program, FormFactor.NONE))).value.toString()
        run(sdk.getWriteProfileActivityIntent(program, rId))
        val consent = accepted()
        val add = { modalities: List<Modality> -> run(sdk.getAddBiometricsActivityIntent(AddBiometricsRequest(rId, program, consent, modalities))) }
        assertEquals(listOf(Modality.FACE), (add(listOf(Modality.FACE)).value as ValidateBiometricsProfile).modality)
        assertEquals(listOf(Modality.FACE, Modality.LEFT_PALM), (add(listOf(Modality.FACE, Modality.LEFT_PALM)).value as ValidateBiometricsProfile).modality)
        // Adding FACE again gives 503.
        assertEquals(503, add(listOf(Modality.FACE)).errorCode)
        // Updating the card profile returns the card number, and registration data then lists both
        // modalities.
        assertEquals("CDN-0001", run(sdk.getUpdateCardProfileActivityIntent(program, rId)).value)
        val status = run(sdk.getRegistrationDataActivityIntent(program, reliant)).value as RegistrationStatusData
        assertEquals(listOf(Modality.FACE, Modality.LEFT_PALM), status.authMethods.modalityType)
        // Updating the card for RID-0001, instead of the user whose profile was written to it,
        // gives 764.
        assertEquals(764, run(sdk.getUpdateCardProfileActivityIntent(program, "RID-0001")).errorCode)
    }

    @Test
    fun verifiesTheCardUserByBiometrics() {
        val pair = rsa()
        // The kernel's public key, used below to check the signature on its replies.
        val kernelKey = exchange(pair)
        // Builds a user-registration JWT for FACE signed with the given key and runs user
        // verification; when a QR profile token is given, it is added with the QR form factor.
        val verify = { key: Key, qr: ByteArray? ->
            val jwt = JwtRegisterUserRequest.Builder(reliant, Date(), "jti-1", program).aud(KernelStandIn.PACKAGE).signWith(key)
                .setModalities(listOf(Modality.FACE)).apply { qr?.let { setFormFactor(FormFactor.QR).setCpUserProfile(it) } }.build().compact()
            run(sdk.getUserVerificationActivityIntent(jwt, reliant))
        }
        // Parses the kernel's reply JWT into its claims, checking the signature against the kernel
        // key.
        val claims = { result: ActivityResult -> JwtRegisterUserResponse.ParseBuilder(result.value as String).setSigningKey(kernelKey).build().claims() }
        kernel.biometricsOf = "RID-0001"
        // With RID-0001's biometrics captured, the subject is RID-0001 and the match claim is the
        // string "true".
        assertEquals("RID-0001" to "true", claims(verify(pair.private, null)).let { it.subject to it[JwtConstants.CLAIM_MATCH] })
        kernel.biometricsOf = null // someone else before the reader
        assertEquals("false", claims(verify(pair.private, null))[JwtConstants.CLAIM_MATCH])
        // A JWT signed by a key the kernel never received is refused with 552.
        assertEquals(552, verify(rsa().private, null).errorCode)
        // The user a QR profile names, with no card on the reader
        val profile = run(sdk.getGenerateCpUserProfileActivityIntent(GenerateCpUserProfileRequest("RID-0001", program))).value as GenerateCpUserProfileResponse
        kernel.cardRid = null
        kernel.biometricsOf = "RID-0001"
        assertEquals("RID-0001" to "true", claims(verify(pair.private, profile.token)).let { it.subject to it[JwtConstants.CLAIM_MATCH] })
    }

    @Test
    fun generatesAndVerifiesBioTokens() {
        val consent = accepted()
        kernel.biometricsOf = "RID-0001"
        // Generates a DA-tagged bio token from a FACE capture of RID-0001.
        val generated = run(sdk.getBioTokenGenerationActivityIntent(UserBioTokenRequest(program, reliant, reliant, consent, listOf(Modality.FACE), Tag.DA)))
        val token = (generated.value as BioTokenGenerationResult).bioToken.toByteArray()
        // Each call verifies that token against whoever is captured at the time.
        val verify = { (run(sdk.getVerifyBioTokenActivityIntent(VerificationUserBioTokenRequest(program, reliant, token, null, Tag.DA))).value as VerifyBioTokenResponse).isMatch }
        assertTrue(verify())
        kernel.biometricsOf = null
        assertEquals(false, verify())
        // Generation with no modalities gives 507.
        assertEquals(507, run(sdk.getBioTokenGenerationActivityIntent(UserBioTokenRequest(program, reliant, reliant, consent, emptyList(), Tag.DA))).errorCode)
        // The same through signed JWTs
        val pair = rsa()
        // The parser checks replies against the kernel key from a fresh exchange.
        val parser = JWTResponseParser(exchange(pair))
        // Wraps any request payload in a JWT addressed to the kernel package, valid for 60 000 ms
        // from now, and signs it with the caller's private key.
        val jwt = { payload: Any -> JWTRequestModel(payload, reliant, KernelStandIn.PACKAGE, Date(), "jti-2", Date(Date().time + 60_000)).compact(pair.private) }
        kernel.biometricsOf = "RID-0001"
        val palm = listOf(Modality.LEFT_PALM)
        // The token is generated from a LEFT_PALM capture and taken from the payload of the reply.
        val jwtToken = parser.parseToken<BioTokenGenerationResult>(run(sdk.getBioTokenJWTActivityIntent(
            jwt(BioTokenGenerationRequest(program, reliant, consent, palm)), reliant)).value as String).payload.bioToken
        val verifyJwt = { modalities: List<Modality> ->
            run(sdk.getVerifyBioTokenJWTActivityIntent(jwt(BioTokenVerificationRequest(program, reliant, consent, jwtToken, modalities)), reliant)) }
        assertTrue(parser.parseToken<BioTokenVerificationResult>(verifyJwt(palm).value as String).payload.match)
        // Verifying that palm token against FACE gives 1006.
        assertEquals(1006, verifyJwt(listOf(Modality.FACE)).errorCode)
    }

    @Test
    fun generatesACpUserProfileAndUpgradesItToACard() {
        // The profile is made with the PIN 2468, which the upgrade must repeat.
        val profile = run(sdk.getGenerateCpUserProfileActivityIntent(GenerateCpUserProfileRequest("RID-0001", program, "2468"))).value
            as GenerateCpUserProfileResponse
        assertEquals("QR-0001", profile.consumerDeviceNumber)
        kernel.cardRid = null // a blank card on the reader
        // A blank card has no registration data, so the read gives 711.
        assertEquals(711, run(sdk.getRegistrationDataActivityIntent(program, reliant)).errorCode)
        val upgrade = { pin: String -> run(sdk.getUpgradeConsumerDeviceActivityIntent(UpgradeConsumerDeviceRequest(profile.token, pin, false, program))) }
        // The wrong PIN is refused with 712; the matching one writes the profile to the card,
        // which then reports RID-0001.
        assertEquals(712, upgrade("1357").errorCode)
        assertEquals(UpgradeConsumerDeviceResponse("CDN-0001", FormFactor.CARD), upgrade("2468").value)
        assertEquals("RID-0001", (run(sdk.getRegistrationDataActivityIntent(program, reliant)).value as RegistrationStatusData).rId)
        val basic = run(sdk.getRegisterBasicUserActivityIntent(RegisterBasicUserRequestV2(program, FormFactor.NONE))).value.toString()
        // A basic user gets 1354 instead of a profile.
        assertEquals(1354, run(sdk.getGenerateCpUserProfileActivityIntent(GenerateCpUserProfileRequest(basic, program))).errorCode)
    }

    @Test
    fun runsBatchesOfCardOperations() {
        // Given in the order read, write, update profile, device number.
        val ops = listOf(OperationsV1.ReadApplicationDataBlob(program), OperationsV1.WriteApplicationDataBlob(byteArrayOf(7), program),
            OperationsV1.UpdateCardProfile("RID-0009", program), OperationsV1.ConsumerDeviceNumber(program))
        // Runs the four operations as one V1 batch; the flag decides whether later operations
        // still run after one fails.
        val batch = { continueOnError: Boolean ->
            (run(sdk.getBatchOperationActivityIntentV1(BatchOperationRequestV1(reliant, ops, continueOnError, reliant))).value as BatchOperationResponseV1).data }
        val stopped = batch(false) // run by priority: the profile update fails, the rest are skipped
        // Results come back in execution order with the update first, which fails with 764; the
        // three skipped operations carry -1.
        assertEquals(listOf(764, -1, -1, -1), stopped.map { it.result.code })
        assertEquals(ExecutionStatus.SKIPPED, stopped.last().executionStatus)
        val continued = batch(true)
        // With continueOnError the other operations succeed, and since the write ran before the
        // read, index 2 returns the byte 7 written in this batch.
        assertEquals(listOf(764, 0, 0, 0), continued.map { it.result.code })
        assertArrayEquals(byteArrayOf(7), (continued[2].result.result as ReadApplicationBlobResponse).data)
        assertEquals("CDN-0001", continued[3].result.result)
        // The older batch format is reordered too: the passcode write comes back before the
        // registration read.
        val old = run(sdk.getBatchOperationActivityIntent(BatchOperationRequest(program, reliant,
            listOf(Operations.RegistrationData(), Operations.WritePasscode("4321", "RID-0001")), reliant))).value as BatchOperationResponse
        assertEquals(listOf(Operations.WritePasscode("4321", "RID-0001"), Operations.RegistrationData()), old.data.map { it.operation })
        assertEquals("RID-0001", (old.data[1].result.result as RegistrationStatusData).rId)
        // A batch from an unknown GUID fails as a whole with 603.
        assertEquals(603, run(sdk.getBatchOperationActivityIntentV1(BatchOperationRequestV1("UNKNOWN_GUID", ops, true, reliant))).errorCode)
    }

    @Test
    fun refusesBlacklistedAndBlockedConsumerDevices() {
        // Blacklists a form factor of RID-0001 by its number and type.
        val blacklist = { number: String, type: FormFactor ->
            run(sdk.getBlacklistFormFactorActivityIntent(BlacklistFormFactorRequest(program, "RID-0001", reliant, number, type))) }
        // A card number that does not exist gives 1353.
        assertEquals(1353, blacklist("CDN-0404", FormFactor.CARD).errorCode)
        val profile = run(sdk.getGenerateCpUserProfileActivityIntent(GenerateCpUserProfileRequest("RID-0001", program))).value as GenerateCpUserProfileResponse
        assertEquals(BlacklistFormFactorResponse(FormFactor.QR, FormFactorStatus.BLACKLISTED, "QR-0001"), blacklist("QR-0001", FormFactor.QR).value)
        // Once it is blacklisted, the QR profile can no longer be upgraded to a card, which gives
        // 1351.
        assertEquals(1351, run(sdk.getUpgradeConsumerDeviceActivityIntent(UpgradeConsumerDeviceRequest(profile.token, false, program))).errorCode)
        blacklist("CDN-0001", FormFactor.CARD)
        // With card CDN-0001 blacklisted, reading registration data from the card on the reader
        // gives 702.
        assertEquals(702, run(sdk.getRegistrationDataActivityIntent(program, reliant)).errorCode)
        kernel.cardNumber = "CDN-0002" // a new card holding the same profile
        // Blocking card CDN-0002 returns BLOCKED, after which reading the device number gives 700.
        val blocked = run(sdk.getBlockCardActivityIntent(BlacklistCardRequest(program, "RID-0001", reliant, "CDN-0002"))).value
        assertEquals(BlacklistFormFactorResponse(FormFactor.CARD, FormFactorStatus.BLOCKED, "CDN-0002"), blocked)
        assertEquals(700, run(sdk.getConsumerDeviceNumberActivityIntent(program)).errorCode)
    }

    @Test
    fun assignsRolesAndRegistersPasscodeUsers() {
        // Roles are assigned by RID, and a RID that is not stored gives 761.
        assertEquals(ResponseStatus.SUCCESS, sdk.roleAssignment(RoleAssignmentRequest(program, reliant, "RID-0001", "farmer")).responseStatus)
        assertEquals(761, sdk.roleAssignment(RoleAssignmentRequest(program, reliant, "RID-0404", "farmer")).errorCode)
        // A passcode registration gets the next RID, RID-0002.
        assertEquals("RID-0002", sdk.registerUserWithPassCode(program).rId)
    }

    @Test
    fun relaysTheUnifiedApiThroughKernelClientActivity() {
        val replies = ArrayList<String>()
        // Each pair is an action and its payload, and the action is passed as its ordinal.
        for ((action, payload) in listOf(Actions.ConsumerDeviceNumber to program, Actions.RegistrationData to "OTHER_PROGRAM")) {
            sdk.executeKernelUnifiedApi(action.ordinal, payload, object : KernelResultCallback {
                override fun onSuccess(result: String) { replies += "ok $result" }
                override fun onError(error: String) { replies += "error $error" }
            })
            // executeKernelUnifiedApi starts a relay activity, which is built from the started
            // intent and answered by the kernel; the main looper is then idled so the callback
            // fires.
            val started = shadowOf(screen).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val relay = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
            kernel.answerNext(relay)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Success delivers the result as a JSON string, and failure delivers a JSON object with
        // errorCode, errorMessage and extraErrorMessage.
        assertEquals(listOf("ok \"CDN-0001\"", "error {\"errorCode\":300,\"errorMessage\":\"Unknown program OTHER_PROGRAM\",\"extraErrorMessage\":\"\"}"), replies)
    }
}
