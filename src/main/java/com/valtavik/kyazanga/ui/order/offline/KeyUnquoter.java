package com.valtavik.kyazanga.ui.order.offline;

import org.json.JSONException;
import org.json.JSONObject;

// Reads the value stored under a key and strips two characters from each end of it.
final class KeyUnquoter {
    final JSONObject json;

    KeyUnquoter(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null when reading fails. ["a"] becomes a, a four-character value becomes empty, and
     * a shorter one throws StringIndexOutOfBoundsException.
     */
    public final String invoke(String key) {
        try {
            String value =this.json.getString(key);
            if (value != null) {
                value = value.substring(2, value.length() - 2);
            }
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
