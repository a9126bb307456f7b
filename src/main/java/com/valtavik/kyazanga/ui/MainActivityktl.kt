/*
 * Runs a card-reading flow against a kernel service through three activity-result launchers, and
 * holds AsyncTasks that write JSON lists of counties, districts, farmer groups, sub-counties and
 * thematic areas into the AppDatabase. The registration-status result leads either to
 * readProgramSpace or to the profile-missing dialog. That dialog's positive button starts user
 * identification, whose result is turned into an rId and also ends in readProgramSpace. The
 * program-space result then goes to ProgramSpaceResultHandler and validateProgramSpaceData. An
 * identification reply can only be parsed after performSharedSpaceKeyExchange has stored the
 * kernel key in BiometricKeyHelper, because parsing asserts that key is non-null. The sync tasks
 * share the activity's database field and insert new rows through the top-level persist functions.
 */
package com.valtavik.kyazanga.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.sylatix.compass.jwt.JwtRegisterUserResponse
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.card.RegistrationStatusData
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.BiometricKeyHelper
import com.valtavik.kyazanga.utils.CardHolderData
import com.valtavik.kyazanga.utils.CardReaderDialog
import com.valtavik.kyazanga.utils.CompassKernelUIController
import com.valtavik.kyazanga.utils.SharedSpaceApi
import app.farm.County
import app.farm.County2
import app.farm.CountyRow
import app.farm.District2
import app.farm.SubCounty2
import app.farm.Village
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber
import java.security.KeyPair

/**
 * The Kotlin half of the home screen (MainActivity): when the screen is created it connects to the
 * kernel, exchanges keys for the program space and reads the card. The program space of a card
 * holder registered in the program is shown in the card reader dialog; a card holder whose profile
 * is missing is offered biometric identification, and the card is read again after it.
 */
open class MainActivityktl : CompassKernelUIController.BaseActivity() {
    /**
     * Tag used both by the launchers' Log calls and by the Timber call in
     * performSharedSpaceKeyExchange.
     */
    val tag: String = "MainActivity"
    /**
     * Created in onCreate; showProfileMissingDialog asserts it is non-null, so it must be set
     * before any registration result arrives.
     */
    var cardReaderDialog: CardReaderDialog? = null
    /**
     * Holds the last dialog shown by readProgramSpace; this class dismisses it only when the
     * program-space read fails, and getProgressDialog exposes it to other code.
     */
    var loadingDialog: ProgressDialog? = null
    /**
     * Null until onCreate runs; every sync task and persist function reaches the DAOs through safe
     * calls, so with a null database their reads and writes are skipped without error.
     */
    var database: AppDatabase? = null
    /**
     * Lazy, so getKernelService() is called on first access rather than while the activity is
     * being constructed.
     */
    val sharedSpaceApi by lazy { SharedSpaceApi(getKernelService(), "APP_GUID_PLACEHOLDER_2", "APP_GUID_PLACEHOLDER_1") }

    /** The card holder's data last read from the program space. */
    var cardHolder: CardHolderData? = null
        /**
         * Changed from outside only through setCardHolderData.
         */
        private set

    /**
     * Handles the registration-data screen. RESULT_OK with a status registered in the program
     * reads the program space. RESULT_OK otherwise (extra missing, of another type, or not
     * registered) shows the profile-missing dialog. Any other result code is ignored.
     */
    private val registrationStatusLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val status = result.data?.extras?.get("data") as? RegistrationStatusData
        if (result.resultCode == Activity.RESULT_OK && status != null && status.isRegisteredInProgram) {
            // rId is asserted non-null for a registered status, so a registered status without an
            // rId throws here.
            readProgramSpace(status.rId!!)
        } else if (result.resultCode == Activity.RESULT_OK) {
            showProfileMissingDialog()
        }
    }

    private val userIdentificationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The kernel's reply JWT names the identified user's rId as its subject
            val jwt = result.data?.extras?.get("data").toString()
            // Verifying the reply JWT needs the kernel key stored by
            // performSharedSpaceKeyExchange; getKernelKey() is asserted non-null, so an
            // identification result arriving before a successful key exchange throws.
            readProgramSpace(JwtRegisterUserResponse.ParseBuilder(jwt).setSigningKey(BiometricKeyHelper.getKernelKey()!!)
                .build().claims().subject)
        }
    }

    /**
     * Receives the program-space read started by readProgramSpace; a successful result is
     * processed in a coroutine tied to the activity's lifecycle.
     */
    private val programSpaceLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
                // The handler runs first, then the response extra is validated; a missing extra
                // reaches validateProgramSpaceData as null.
                ProgramSpaceResultHandler(result, this@MainActivityktl)
                validateProgramSpaceData(result.data?.extras?.get("data") as ReadProgramSpaceDataResponse?)
            }
        } else {
            // Only the failure branch dismisses the loading dialog in this class.
            loadingDialog?.dismiss()
            Log.e(tag, "Program space not read: " + result.data?.getStringExtra("error_msg"))
        }
    }

    /**
     * The database and card reader dialog are set up before connecting, because the connection
     * callback and the launcher results rely on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = AppDatabase.getInstance(this)
        cardReaderDialog = CardReaderDialog(this)
        connectKernelService("APP_GUID_PLACEHOLDER_2") { connected, _, message ->
            if (connected) {
                // readCardBatchStart runs only after a successful connection, inside
                // lifecycleScope, so it is cancelled if the activity is destroyed.
                lifecycleScope.launch { readCardBatchStart() }
            } else {
                Log.e(tag, "Kernel not connected: $message")
            }
        }
    }

    /**
     * Returns the companion object, which is the type runInBackgroundFor takes as its helper.
     */
    fun getCompanion() = BiometricKeyHelper

    /** Exchanges keys off the main thread, then reads the card's registration in the program. */
    suspend fun runInBackgroundFor(helper: BiometricKeyHelper.Companion, api: SharedSpaceApi) {
        // Suspends until the key exchange on the IO dispatcher finishes, so the kernel key is
        // stored before the registration screen opens; a failed exchange is only logged, and the
        // launch below still happens.
        performSharedSpaceKeyExchange(helper, api, this)
        registrationStatusLauncher.launch(getKernelService().getRegistrationDataActivityIntent("APP_GUID_PLACEHOLDER_1", reliantAppGUID))
    }

    /**
     * Shows a progress dialog and starts the kernel's program-space reader for the given rId;
     * programSpaceLauncher receives the result.
     */
    private fun readProgramSpace(rId: String) {
        loadingDialog = ProgressDialog.show(this, null, "Reading the card...")
        programSpaceLauncher.launch(getKernelService().getReadProgramSpaceActivityIntent("APP_GUID_PLACEHOLDER_1", rId, reliantAppGUID))
    }

    /**
     * Public way to set cardHolder, whose own setter is private.
     */
    fun setCardHolderData(data: CardHolderData) {
        cardHolder = data
    }

    fun getProgressDialog(): ProgressDialog? = loadingDialog

    /**
     * Builds a new AlertHelper on every call; the value is never null despite the nullable return
     * type.
     */
    fun getErrorAlertHelper(): AlertHelper? = AlertHelper(this)

    /**
     * Called only from registrationStatusLauncher, when the result is OK but the card holder is
     * not registered in the program.
     */
    private fun showProfileMissingDialog() {
        // Capture Biometric sends its identification result to userIdentificationLauncher; Cancel
        // restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
        // existing MainActivity in the task.
        cardReaderDialog!!.showAlertDialog(
            title = "Farmer Profile not Found.",
            message = "Click on the \"CAPTURE BIOMETRIC\" button below to add the farmer's biometric profile to the application.",
            positiveTextButton = "Capture Biometric",
            negativeTextButton = "Cancel",
            positiveButtonCallback = {
                // Generate a JWT for the face and both palm modalities
                val jwt: String =
                    BiometricKeyHelper.createJwt(
                        "APP_GUID_PLACEHOLDER_2",
                        "APP_GUID_PLACEHOLDER_1",
                        listOf(
                            Modality.FACE,
                            Modality.LEFT_PALM,
                            Modality.RIGHT_PALM
                        ),
                        FormFactor.NONE
                    )

                Log.e(tag, "JWT here")
                // Perform user ID by face and dual palm
                userIdentificationLauncher.launch(getKernelService().getUserIdentificationActivityIntent(
                    reliantAppGUID,
                    jwt,
                    true,
                ))
            },
            negativeButtonCallback = {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            },
            alertDialogContext = this
        )
    }
    /**
     * Runs on Dispatchers.IO: loads the app key pair, sends its public key with the session token
     * to exchangeKey, and stores the kernel's encryption key when the reply carries one.
     */
    private suspend fun performSharedSpaceKeyExchange(
        helper: BiometricKeyHelper.Companion,
        api: SharedSpaceApi,
        activity: MainActivityktl
    )
    {
        withContext(Dispatchers.IO) {
            val appKeyPair: KeyPair = helper.loadKeyPair(
                BiometricKeyHelper.APP_PUBLIC_KEY,
                BiometricKeyHelper.APP_PRIVATE_KEY
            )

            // A null session token throws here, inside the IO block, and the exception propagates
            // to the caller of runInBackgroundFor.
            val sessionToken = helper.getSessionToken()!!
            val res = api.exchangeKey(
                sessionToken,
                appKeyPair.public
            )
            // Store the kernel key on success, otherwise log the error code
            res.kernelEncPublicKey?.let {
                // When kernelEncPublicKey is null, nothing is stored and the error code is logged
                // instead.
                helper.storeKernelKey(it)
            } ?: Timber.tag(activity.tag).e(res.errorCode.toString())
        }
    }
    /**
     * Upserts counties from a JSON array of objects with name, district and id, matching existing
     * rows by id.
     */
    class CountySyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        /**
         * Reads its input from the jsonString given to the constructor. Each object is looked up
         * by id, inserted through persistCountyFor when absent and updated otherwise.
         */
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                // Rows are written one at a time, so a JSONException on element n stops the loop
                // and leaves elements 0 to n-1 stored. For example, with
                // [{"id":1,...},{"id":"x",...}] id 1 is stored, then getInt fails on the second
                // element and the loop ends.
                for (i in 0 until json.length()) {
                    val county = json.getJSONObject(i)
                    println(county)
                    val countyRow = County2()
                    countyRow.name = county.getString("name")
                    countyRow.districtId = county.getString("district")
                    countyRow.id = county.getInt("id")

                    println(countyRow)
                    val existingRecord =
                        activity.database?.countyDao()?.findById(county.getInt("id"))
                    if (existingRecord == null) {
                        persistCountyFor(activity, countyRow)
                    } else
                        activity.database?.countyDao()?.update(countyRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Returns true even when parsing stopped early, so the result does not signal a
            // failure.
            return true
        }

        override fun onPostExecute(result: Boolean?) {}
    }
    /**
     * Same upsert-by-id pattern as CountySyncTask, writing District2 rows keyed by "id".
     */
    class DistrictSyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                // As in CountySyncTask, a malformed element stops the loop there, and districts
                // before it stay stored.
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val district = json.getJSONObject(i)
                    val districtRow = District2()
                    districtRow.name = district.getString("name")
                    districtRow.id = district.getInt("id")
                    val existingRecord =
                        activity.database?.districtDao()?.findById(district.getInt("id"))
                    if (existingRecord == null) {
                        persistDistrictFor(activity, districtRow)
                    } else
                        activity.database?.districtDao()?.update(districtRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // True is returned whether or not every district was written.
            return true
        }

        override fun onPostExecute(result: Boolean?) {}
    }
    /**
     * Same upsert-by-id pattern, writing CountyRow rows whose cooperative comes from the
     * "cooperative" field.
     */
    class FarmerGroupSyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val farmerGroup = json.getJSONObject(i)
                    println(farmerGroup)
                    val farmerGroupRow = CountyRow()
                    farmerGroupRow.name = farmerGroup.getString("name")
                    // cooperative is read with getString, which org.json also satisfies with a
                    // numeric value by turning it into a string.
                    farmerGroupRow.cooperative = farmerGroup.getString("cooperative")
                    farmerGroupRow.id = farmerGroup.getInt("id")
                    println(farmerGroupRow)
                    val existingRecord =
                        activity.database?.farmerGroupDao()?.findById(farmerGroup.getInt("id"))
                    if (existingRecord == null) {
                        persistFarmerGroupFor(activity, farmerGroupRow)
                    } else
                        activity.database?.farmerGroupDao()?.update(farmerGroupRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {}
    }
    /**
     * Upserts sub-counties keyed by id, storing the parent county as the string in the "county"
     * field.
     */
    class SubCountySyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        /**
         * Same flow as CountySyncTask: a parse failure stops at the failing element, findById
         * chooses between persistSubCountyFor and update, and true is returned either way.
         */
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val subCounty = json.getJSONObject(i)
                    println(subCounty)
                    val subCountyRow = SubCounty2()
                    subCountyRow.name = subCounty.getString("name")
                    subCountyRow.county = subCounty.getString("county")
                    subCountyRow.id = subCounty.getInt("id")
                    println(subCountyRow)
                    val existingRecord =
                        activity.database?.subCountyDao()?.findById(subCounty.getInt("id"))
                    if (existingRecord == null) {
                        persistSubCountyFor(activity, subCountyRow)
                    } else
                        activity.database?.subCountyDao()?.update(subCountyRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {}
    }
    /**
     * Writes thematic areas as County rows through thematicAreaDao, taking each name from
     * "thematic_area".
     */
    class ThematicAreaSyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg input: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val thematicArea = json.getJSONObject(i)
                    println("Syncing Thematic" + thematicArea.getString("thematic_area"))
                    val newRow = County()
                    newRow.name = thematicArea.getString("thematic_area")
                    newRow.id = thematicArea.getInt("id")
                    // Inserts without a findById lookup, so an id that is already stored is
                    // handled however thematicAreaDao.insert treats a conflict.
                    activity.database?.thematicAreaDao()?.insert(newRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {}
    }

}

/** Inserts the rows the Kotlin sync tasks find new. */
fun persistCountyFor(activity: MainActivityktl, row: County2) = activity.database?.countyDao()?.insert(row)

/**
 * Like persistCountyFor, returns what the DAO insert returns, or null without writing when the
 * database or DAO is null.
 */
fun persistDistrictFor(activity: MainActivityktl, row: District2) = activity.database?.districtDao()?.insert(row)

fun persistFarmerGroupFor(activity: MainActivityktl, row: CountyRow) = activity.database?.farmerGroupDao()?.insert(row)

fun persistSubCountyFor(activity: MainActivityktl, row: SubCounty2) = activity.database?.subCountyDao()?.insert(row)

/**
 * Same insert path for Village rows through villageDao.
 */
fun persistVillageFor(activity: MainActivityktl, row: Village) = activity.database?.villageDao()?.insert(row)
