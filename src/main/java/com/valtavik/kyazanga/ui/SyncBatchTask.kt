/*
 * Reads a JSON array of villages on a background thread and writes each one to the activity's
 * database. An id that is already stored is updated, and any other id goes to persistVillageFor.
 * Afterwards, on the main thread, the progress dialog closes and a completion message appears.
 */
package com.valtavik.kyazanga.ui

import android.os.AsyncTask
import app.farm.Village
import org.json.JSONArray
import org.json.JSONException

internal class SyncBatchTask(private val json: String, private val activity: MainActivityktl) :
    AsyncTask<String?, Void?, Boolean?>() {
    override fun doInBackground(vararg params: String?): Boolean? {

        try {
            val rootArray = JSONArray(json)
            val len = rootArray.length()
            // Each element must hold "name", "parish__sub_county", "parish" and "id". A missing
            // key throws, which ends the loop but keeps the villages written before it.
            for (i in 0..<len) {
                val villageJson = rootArray.getJSONObject(i)
                println(villageJson)
                val village = Village()
                village.name = villageJson.getString("name")
                village.subCounty = villageJson.getString("parish__sub_county")
                village.parish = villageJson.getString("parish")
                village.id = villageJson.getInt("id")
                println(village)
                // A village is matched by "id"; a stored match is updated and skips
                // persistVillageFor.
                val villageExists =
                    activity.database?.villageDao()?.findById(villageJson.getInt("id"))

                // Villages already stored are updated, new ones are inserted
                if (villageExists != null) {
                    activity.database?.villageDao()?.update(village)
                    continue
                }

                // Also reached when activity.database is null, because the safe-call lookup then
                // yields null.
                persistVillageFor(activity, village)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Returns true even after a JSONException, so the completion message still appears.
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        activity.getProgressDialog()!!.dismiss()
        activity.getErrorAlertHelper()!!.showMessage("", "Sync Completed...")
    }
}
