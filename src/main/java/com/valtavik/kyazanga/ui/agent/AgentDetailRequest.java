package com.valtavik.kyazanga.ui.agent;

import com.android.volley.Response;
import com.android.volley.toolbox.m_2;

import java.util.HashMap;
import java.util.Map;

public final class AgentDetailRequest extends m_2 {
   final AgentDetail detail;

   AgentDetailRequest(u5.c_2 json, final AgentDetail detail, Response.Listener<u5.c_2> responseListener, Response.ErrorListener errorListener) {
      // Method 1 is POST in Volley's Request.Method.
      super(1, "https://agents.example/endpoint/agent/detail/", json, responseListener, errorListener);
      this.detail = detail;
   }

   // Request headers
   @Override
   public Map<String, String> m() {
        // The token stored under the session key "token" is sent with a "Token " prefix, read
        // again for each request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + detail.getSession().getStringPref("token"));
        return headers;
   }
}
