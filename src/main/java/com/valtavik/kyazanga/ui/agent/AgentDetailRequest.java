/*
 * POSTs the given JSON to a fixed agent detail endpoint and passes the results to the listeners
 * supplied by AgentDetail. Its headers set a JSON content type and a "Token" authorization value
 * read from the activity's session when Volley builds the request.
 */
package com.valtavik.kyazanga.ui.agent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AgentDetailRequest extends JsonObjectRequest {
   final AgentDetail detail;

   AgentDetailRequest(JSONObject json, final AgentDetail detail, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
      super(Request.Method.POST, "https://agents.example/endpoint/agent/detail/", json, responseListener, errorListener);
      this.detail = detail;
   }

   // Request headers
   @Override
   public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Needs a non-null session, which is set in AgentDetail.onCreate before any request is
        // queued.
        headers.put("Authorization", "Token " + detail.getSession().getStringPref("token"));
        return headers;
   }
}
