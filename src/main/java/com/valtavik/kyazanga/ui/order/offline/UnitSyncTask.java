/*
 * Stores the "units" array from the sync response as Unit2 rows on a background thread.
 * ItemList.syncUnits starts it first of the four tasks. Each element's "id" is looked up with
 * getById; a hit is updated and a miss is inserted via ItemList.addUnit.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.os.AsyncTask;

import app.farm.Unit2;
import app.farm.UnitDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnitSyncTask extends AsyncTask<String, Void, Boolean> {
    final String json;
    final ItemList list;

    UnitSyncTask(String json, ItemList list) {
        super();
            this.json = json;
            this.list = list;

    }

    @Override
    protected Boolean doInBackground(String ...params) {
        try {
            // A JSONException from parsing, or from an element without "name" or "id", stops
            // processing there; units already written remain and the result is true.
            JSONArray arr = new JSONArray(this.json);

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject item = arr.getJSONObject(i);
                System.out.println(item);
                Unit2 unit = new Unit2();
                unit.setName(item.getString("name"));
                unit.setId(item.getInt("id"));
                System.out.println(unit);
                UnitDao unitDao = null;
                if (ItemList.getDatabase(this.list) != null)
                    unitDao = ItemList.getDatabase(this.list).unitDao();
                Unit2 dbitem = null;
                if (unitDao != null)
                    dbitem = unitDao.getById(item.getInt("id"));
                // Null here means either no stored unit with this id or no DAO; both lead to
                // addUnit, which skips the insert when the DAO is missing.
                if (dbitem != null)
                {
                    UnitDao unitDao1 = null;
                    if (ItemList.getDatabase(this.list) != null)
                        unitDao1 = ItemList.getDatabase(this.list).unitDao();
                    if (unitDao1 != null)
                        unitDao1.update(unit);
                }
                else
                {
                    ItemList.addUnit(this.list,unit);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
