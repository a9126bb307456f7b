/*
 * Defines the POST to the training create endpoint that
 * AttendanceActivityKTL.createTrainingRequest queues, with the attendance JSON as its body. The
 * headers add a Token authorization read through the activity's companion accessor each time
 * Volley asks for them, so the token stored at that moment is the one sent.
 */
package com.valtavik.kyazanga.ui.training

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class TrainingCreateRequest(jsonRequest: JSONObject, private val activity: AttendanceActivityKTL,
                            listener: Response.Listener<JSONObject>?,
                            errorListener: Response.ErrorListener?
) : JsonObjectRequest(Request.Method.POST, "https://backend.example/endpoint/training/create/", jsonRequest, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json"
        val sessionPreferences = AttendanceActivityKTL.Companion.getPreferenceStore(activity)
        val authorization = "Token " + sessionPreferences.getStringPref("token")
        headers["Authorization"] = authorization
        return headers
    }
}
