/*
 * Volley JSON request that POSTs with no body to the product-list endpoint and passes the parsed
 * reply to the listeners ItemList supplies.
 */
package com.valtavik.kyazanga.ui.order.offline;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ProductListRequest extends JsonObjectRequest {

    ProductListRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, "https://shop.example/endpoint/sales/product/list/",null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        return params;
    }

}
