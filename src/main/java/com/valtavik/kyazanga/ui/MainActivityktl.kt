package com.valtavik.kyazanga.ui

import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import com.valtavik.kyazanga.utils.BiometricKeyHelper
import com.valtavik.kyazanga.utils.SharedSpaceApi
import app.farm.County
import app.farm.County2
import app.farm.CountyRow
import app.farm.District2
import app.farm.SubCounty2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber
import java.security.KeyPair

class MainActivityktl {
    private fun showProfileMissingDialog() {
        // Throws NullPointerException if prefsHelper has not been set, so the dialog is never
        // shown.
        prefsHelper!!.showAlertDialog(
            title = "Farmer Profile not Found.",
            message = "Click on the \"CAPTURE BIOMETRIC\" button below to add the farmer's biometric profile to the application.",
            positiveText = "Capture Biometric",
            negativeText = "Cancel",
            positiveAction = {
                // Generate a JWT for the face and both palm modalities
                val jwt: String =
                    BiometricKeyHelper.createJwt(
                        "APP_GUID_PLACEHOLDER_1",
                        "APP_GUID_PLACEHOLDER_2",
                        listOf(
                            Modality.FACE,
                            Modality.LEFT_PALM,
                            Modality.RIGHT_PALM
                        ),
                        FormFactor.NONE
                    )

                Log.e(tag, "JWT here")
                // Perform user ID by face and dual palm
                getKernelService().getUserIdentificationActivityIntent(
                    reliantAppGUID,
                    jwt,
                    true,
                )
            },
            negativeAction = {
                val intent = Intent(this, MainActivityktl::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            },
            activity = this
        )
    }
    private suspend fun performSharedSpaceKeyExchange(
        helper: BiometricKeyHelper.Companion,
        api: SharedSpaceApi,
        activity: MainActivityktl
    )
    {
        // Key loading and the network exchange run on the IO dispatcher, so callers may stay on
        // the main thread.
        withContext(Dispatchers.IO) {
            // The public half of this pair is what gets sent in the exchange below.
            val appKeyPair: KeyPair = helper.loadKeyPair(
              "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzp0P+3ruCOFMwyqVe7KawMEez058teg7PQMBY4jxZAKUD/atGuKC3SxOkxnSD+gSjhpJ5pCdoRAWS088CcgszNNIHpy3Jdg/b2q/NTg2zyJMuk/8B2H9b75wyVxOYtE/Wu70sRdVudpoGhyn8EC+rrKMewxVgWG2hoIQwUw03zEoVspy1X2kpLiiY8aPxChqoitKMG6gU4xva5CEL1xYrlbGdvV8tdAtgBtRwAuFmPpsBLT5uE9LmwT7K7CuDn1A5v7W6sqcWAuJFMQpPqOqJs5cNc+ruiZAa/CwZDuwAdAyZKjRta/Un/Ode5ujdFXyHZyShga5M96K6WhquKDirwIDAQAB",
                "PRIVATE_KEY_PLACEHOLDER"
            )

            // Throws NullPointerException when there is no session token, so no exchange request
            // is made.
            val sessionToken = helper.getSessionToken()!!
            val res = api.exchangeKey(
                sessionToken,
                appKeyPair.public
            )
            // Store the kernel key on success, otherwise log the error code
            res.kernelEncPublicKey?.let {
                // Runs only when the response carries a kernel key. A null key falls through to
                // logging the error code.
                helper.storeKernelKey(it)
            } ?: Timber.tag(activity.tag).e(res.errorCode.toString())
        }
    }
    /**
     * Upserts each element of the JSON array by its "id": elements with no stored row are
     * persisted, the rest overwrite the stored row. A JSONException (bad JSON, missing key, wrong
     * type) ends the loop, and rows written before it stay written.
     */
    class DistrictSyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val farmerGroup = json.getJSONObject(i)
                    println(farmerGroup)
                    val farmerGroupRow = County2()
                    farmerGroupRow.name = farmerGroup.getString("name")
                    farmerGroupRow.districtId = farmerGroup.getString("district")
                    farmerGroupRow.id = farmerGroup.getInt("id")

                    println(farmerGroupRow)
                    // A null database makes this lookup null too, so that case falls into the
                    // persist branch.
                    val existingRecord =
                        activity.database?.countyDao()?.findById(farmerGroup.getInt("id"))
                    if (existingRecord == null) {
                        persistMemberFor(activity, farmerGroupRow)
                    } else
                        activity.database?.countyDao()?.update(farmerGroupRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Always true, even when parsing stopped early, so the result does not show whether
            // every element was synced.
            return true
        }

        override fun onPostExecute(aVoid: Boolean?) {}
    }
    /**
     * Same upsert-by-id pattern as DistrictSyncTask, writing District2 rows keyed by "id".
     */
    class NameOnlySyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val programSpace = json.getJSONObject(i)
                    val programSpaceRow = District2()
                    programSpaceRow.name = programSpace.getString("name")
                    programSpaceRow.id = programSpace.getInt("id")
                    val existingRecord =
                        activity.database?.districtDao()?.findById(programSpace.getInt("id"))
                    if (existingRecord == null) {
                        persistProgramSpaceFor(activity, programSpaceRow)
                    } else
                        activity.database?.districtDao()?.update(programSpaceRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(aVoid: Boolean?) {}
    }
    /**
     * Same upsert-by-id pattern, writing CountyRow rows whose districtId comes from the
     * "cooperative" field.
     */
    class CooperativeSyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val trainings = json.getJSONObject(i)
                    println(trainings)
                    val trainingrow = CountyRow()
                    trainingrow.name = trainings.getString("name")
                    trainingrow.cooperative = trainings.getString("cooperative")
                    trainingrow.id = trainings.getInt("id")
                    println(trainingrow)
                    val existingRecord =
                        activity.database?.farmerGroupDao()?.findById(trainings.getInt("id"))
                    if (existingRecord == null) {
                        persistTrainingFor(activity, trainingrow)
                    } else
                        activity.database?.farmerGroupDao()?.update(trainingrow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(aVoid: Boolean?) {}
    }
    /**
     * Same upsert-by-id pattern, writing SubCounty2 rows whose county comes from the "county"
     * field.
     */
    class CountySyncTask internal constructor(
        private val jsonString: String,
        private val activity: MainActivityktl
    ) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val json = JSONArray(jsonString)
                for (i in 0 until json.length()) {
                    val collections = json.getJSONObject(i)
                    println(collections)
                    val collectionRow = SubCounty2()
                    collectionRow.name = collections.getString("name")
                    collectionRow.county = collections.getString("county")
                    collectionRow.id = collections.getInt("id")
                    println(collectionRow)
                    val existingRecord =
                        activity.database?.subCountyDao()?.findById(collections.getInt("id"))
                    if (existingRecord == null) {
                        persistCollectionFor(activity, collectionRow)
                    } else
                        activity.database?.subCountyDao()?.update(collectionRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(aVoid: Boolean?) {}
    }
    /**
     * Unlike the other tasks, there is no lookup by id first, so every element goes straight to
     * insert.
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
                    // getString throws JSONException when "thematic_area" is absent, which ends
                    // the whole loop.
                    println("Syncing Thematic" + thematicArea.getString("thematic_area"))
                    val newRow = County()
                    newRow.name = thematicArea.getString("thematic_area")
                    newRow.id = thematicArea.getInt("id")
                    activity.database?.thematicAreaDao()?.insert(newRow)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(aVoid: Boolean?) {}
    }

}
