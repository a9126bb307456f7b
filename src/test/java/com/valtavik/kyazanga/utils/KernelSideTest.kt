package com.valtavik.kyazanga.utils

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import callback.KernelResultCallback
import com.sylatix.compass.base.Actions
import com.sylatix.compass.base.ConsentValue
import com.sylatix.compass.base.EnrolmentStatus
import com.sylatix.compass.base.OperationMode
import com.sylatix.compass.base.ResponseStatus
import com.sylatix.compass.model.batchV1.BatchOperationRequestV1
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.blacklist.BlacklistFormFactorRequest
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.card.VerifyPasscodeRequest
import com.sylatix.compass.model.card.VerifyPasscodeResponse
import com.sylatix.compass.model.consent.Consent
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.EVoucherType
import com.sylatix.compass.model.sva.SVADataIntegrityKeyRequest
import com.sylatix.compass.model.sva.SVAOperation
import com.sylatix.compass.model.sva.SVAOperationType
import com.sylatix.compass.model.sva.SVARecord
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
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class KernelSideTest {
    /** A kernel-connected screen that launches what it is given and keeps the results. */
    class Screen : CompassKernelUIController.BaseActivity() {
        val outcomes = ArrayList<List<Any?>>()
        val results = ArrayList<ActivityResult>()
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { results += it }
    }

    private lateinit var kernel: KernelStandIn
    private lateinit var screen: Screen
    private val sdk get() = screen.getKernelService()
    private val program = "PLACEHOLDER_GUID_1"
    private val reliant = "PLACEHOLDER_GUID_2"

    @Before
    fun setUp() {
        kernel = KernelStandIn.install()
        screen = connected(reliant)
    }

    private fun connected(guid: String) = Robolectric.buildActivity(Screen::class.java).setup().get().apply {
        connectKernelService(guid) { connected, code, message -> outcomes += listOf(connected, code, message) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun run(intent: Intent?): ActivityResult {
        screen.launcher.launch(intent)
        kernel.answerNext(screen)
        return screen.results.last()
    }

    private val ActivityResult.value get() = data!!.extras!!.get("data")
    private val ActivityResult.errorCode get() = data!!.getIntExtra("error_code", 0)

    @Test
    fun connectsAValidatedAppAndRefusesAnUnknownOne() {
        assertEquals(listOf(listOf(true, null, null)), screen.outcomes)
        assertEquals(reliant, screen.reliantAppGUID)
        val refused = connected("UNKNOWN_GUID")
        assertEquals(listOf(listOf(false, 603, "Kernel service error")), refused.outcomes)
        assertNull(refused.getKernelService().getRegistrationDataActivityIntent(program, "UNKNOWN_GUID"))
    }

    @Test
    fun reportsAKernelThatGoesAwayAndUnbindsWhenTheScreenEnds() {
        var disconnected = false
        screen.setDisconnectCallback { disconnected = true }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.boundServiceConnections.first().onServiceDisconnected(null) // the kernel's process ends
        assertTrue(disconnected)
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        controller.get().connectKernelService(reliant) { _, _, _ -> }
        shadowOf(Looper.getMainLooper()).idle()
        val connection = app.boundServiceConnections.last()
        controller.pause().stop().destroy()
        assertEquals(connection, app.unboundServiceConnections.single())
    }

    @Test
    fun readsRegistrationData() {
        val intent = sdk.getRegistrationDataActivityIntent(program, reliant)!!
        assertEquals("com.sylatix.compass.kernel", intent.component!!.packageName)
        assertEquals("com.valtavik.kyazanga", intent.getStringExtra("package_name_caller"))
        assertEquals("20601", intent.getStringExtra("client_version_code"))
        val status = run(intent).value as RegistrationStatusData
        assertEquals("RID-0001", status.rId)
        assertTrue(status.isRegisteredInProgram && AuthenticationType.BIO in status.authMethods.authType)
        assertEquals(300, run(sdk.getRegistrationDataActivityIntent("OTHER_PROGRAM", reliant)).errorCode)
    }

    private fun registerBiometrics(value: ConsentValue): ActivityResult {
        val consentId = sdk.saveBiometricConsent(Consent(value, program)).consentId
        val jwt = screen.getCompassHelper().generateBioTokenRegistrationJWT(reliant, program, consentId, Modality.values().toList())
        return run(sdk.getRegisterUserForBioTokenActivityIntent(jwt, reliant, OperationMode.BEST_AVAILABLE))
    }

    @Test
    fun registersBiometricsWithConsent() {
        val first = screen.getCompassHelper().parseBioTokenResponse(registerBiometrics(ConsentValue.ACCEPT).value as String)
        assertEquals("RID-0002" to EnrolmentStatus.NEW, first.rId to first.enrolmentStatus)
        val again = screen.getCompassHelper().parseBioTokenResponse(registerBiometrics(ConsentValue.ACCEPT).value as String)
        assertEquals("RID-0002" to EnrolmentStatus.EXISTING, again.rId to again.enrolmentStatus)
        assertEquals(403, registerBiometrics(ConsentValue.DECLINE).errorCode)
    }

    @Test
    fun registersABasicUserAndWritesProfileAndPasscode() {
        val rId = run(sdk.getRegisterBasicUserActivityIntent(RegisterBasicUserRequestV2(program, FormFactor.NONE))).value.toString()
        assertEquals("RID-0002", rId)
        assertEquals("CDN-0001", run(sdk.getWriteProfileActivityIntent(program, rId)).value)
        assertEquals(Activity.RESULT_OK, run(sdk.getWritePasscodeActivityIntent("123456", rId, program)).resultCode)
        val wrong = run(sdk.getVerifyPasscodeActivityIntent(VerifyPasscodeRequest("000000", program))).value as VerifyPasscodeResponse
        assertEquals(false to 2, wrong.status to wrong.counter!!.retryCount)
        val right = run(sdk.getVerifyPasscodeActivityIntent(VerifyPasscodeRequest("123456", program))).value as VerifyPasscodeResponse
        assertEquals(true to rId, right.status to right.rid)
    }

    @Test
    fun identifiesAUserThenWritesTheirProfile() {
        assertEquals(763, run(sdk.getWriteProfileActivityIntent(program, "RID-0001")).errorCode)
        kernel.biometricsOf = "RID-0001"
        val helper = screen.getCompassHelper()
        val jwt = helper.generateUserIdentificationJWT(reliant, program, listOf(Modality.FACE))
        val intent = sdk.getUserIdentificationActivityIntent(screen.reliantAppGUID, jwt, true)!!
        assertEquals("true", intent.getStringExtra("cache_hashes"))
        val rId = (helper.parseJWT(run(intent).value.toString()) as CompassKernelUIController.CompassHelper.CompassJWTResponse.Success).data!!
        assertEquals("RID-0001", rId)
        assertEquals("CDN-0001", run(sdk.getWriteProfileActivityIntent(program, rId)).value)
    }

    @Test
    fun exchangesKeysAndReadsBackTheProgramSpace() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val keys = BiometricKeyHelper.loadKeyPair(Base64.encodeToString(pair.public.encoded, Base64.DEFAULT),
            Base64.encodeToString(pair.private.encoded, Base64.DEFAULT))
        val api = SharedSpaceApi(sdk, reliant, program)
        BiometricKeyHelper.storeKernelKey(api.exchangeKey(BiometricKeyHelper.getSessionToken()!!, keys.public).kernelEncPublicKey!!)
        val holder = """{"user":{"firstName":"Amina","lastName":"Nakato","mobileNumber":"0700","age":41,"address":"Kyazanga"},
            "location":{"collectionsPaid":3,"totalAmountPaid":150.5}}"""
        run(sdk.getWriteProgramSpaceActivityIntent(WriteProgramSpaceDataRequest(program, reliant, "RID-0001", holder)))
        val read = run(sdk.getReadProgramSpaceActivityIntent(program, "RID-0001", reliant)).value as ReadProgramSpaceDataResponse
        runBlocking {
            val data = (api.validate(read) as SharedSpaceValidationDecryptionResponse.Success).data
            assertEquals("Amina" to 150.5, data.user.firstName to data.location!!.totalAmountPaid)
            assertEquals(SchemaResult.Valid, api.validate(holder))
            assertTrue(api.validate("""{"location":{}}""") is SchemaResult.Invalid)
        }
    }

    @Test
    fun writesAndReadsApplicationData() {
        val block = byteArrayOf(1, 2, 3)
        run(sdk.getWriteApplicationDataBlockActivityIntent(program, "RID-0001", reliant, block))
        assertArrayEquals(block, run(sdk.getReadApplicationDataBlockActivityIntent(program, "RID-0001", reliant)).value as ByteArray)
        run(sdk.getWriteApplicationDataRecordsActivityIntent(listOf(ApplicationRecord(4, byteArrayOf(9))), program, null, reliant))
        val records = run(sdk.getReadApplicationDataRecordsActivityIntent(program, null, reliant, intArrayOf(4))).value as List<*>
        assertArrayEquals(byteArrayOf(9), (records.single() as ApplicationRecord).chunk)
        assertEquals(764, run(sdk.getReadApplicationDataBlockActivityIntent(program, "RID-0009", reliant)).errorCode)
    }

    @Test
    fun createsReadsAndOperatesAStoredValueAccount() {
        run(sdk.getCreateSVAActivityIntent(program, reliant, null, EVoucherSVA("rice", EVoucherType.COMMODITY)))
        run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 5, SVAOperationType.INCREASE)))
        run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 2, SVAOperationType.DECREASE)))
        val sva = run(sdk.getReadSVAActivityIntent(program, null, reliant, "rice")).value as SVARecord
        assertEquals(3 to 2, sva.currentBalance to sva.transactionCount)
        assertEquals(728, run(sdk.getSVAOperationActivityIntent(program, reliant, null, SVAOperation("rice", 9, SVAOperationType.DECREASE))).errorCode)
        assertEquals(0, sdk.getSVADataIntegrityKey(SVADataIntegrityKeyRequest(reliant, reliant)).errorCode)
    }

    @Test
    fun carriesBatchAndBlacklistRequests() {
        val batch = BatchOperationRequestV1(reliant, emptyList(), true, reliant)
        val batchIntent = sdk.getBatchOperationActivityIntentV1(batch)!!
        assertEquals(batch, batchIntent.getParcelableExtra<BatchOperationRequestV1>("batch_card_request_v1"))
        assertEquals("com.valtavik.kyazanga", batchIntent.getStringExtra("package_name_caller"))
        val blacklist = BlacklistFormFactorRequest(program, "RID-0001", reliant, "CDN-0001", FormFactor.CARD)
        val blacklistIntent = sdk.getBlacklistFormFactorActivityIntent(blacklist)!!
        assertEquals(blacklist, blacklistIntent.getParcelableExtra<BlacklistFormFactorRequest>("blacklist_form_factor_request"))
        assertEquals("20601", blacklistIntent.getStringExtra("client_version_code"))
    }

    @Test
    fun assignsRolesAndRegistersPasscodeUsers() {
        assertEquals(ResponseStatus.SUCCESS, sdk.roleAssignment(RoleAssignmentRequest(program, reliant, "RID-0001", "farmer")).responseStatus)
        assertEquals(761, sdk.roleAssignment(RoleAssignmentRequest(program, reliant, "RID-0404", "farmer")).errorCode)
        assertEquals("RID-0002", sdk.registerUserWithPassCode(program).rId)
    }

    @Test
    fun relaysTheUnifiedApiThroughKernelClientActivity() {
        val replies = ArrayList<String>()
        sdk.executeKernelUnifiedApi(Actions.ConsumerDeviceNumber.ordinal, program, object : KernelResultCallback {
            override fun onSuccess(result: String) { replies += "ok $result" }
            override fun onError(error: String) { replies += "error $error" }
        })
        val started = shadowOf(screen).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val relay = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        kernel.answerNext(relay)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ok \"CDN-0001\""), replies)
    }
}
