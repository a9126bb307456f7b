/*
 * Posts the given JSON body to a fixed login URL through Volley, passing the parsed JSON reply or
 * the error to the supplied listeners.
 */
package com.valtavik.kyazanga.ui

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

internal class LoginRequest(
    body: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(
    Request.Method.POST,
    "https://service.example/endpoint/login/",
    body,
    listener,
    errorListener
) {
    /**
     * Builds a new map on each call, so the request carries only this JSON Content-Type header.
     */
    override fun getHeaders(): MutableMap<String?, String?> {
        val headers: MutableMap<String?, String?> = HashMap<String?, String?>()
        headers["Content-Type"] = "application/json"
        return headers
    }
}
