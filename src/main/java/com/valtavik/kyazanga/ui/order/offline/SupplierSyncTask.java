/*
 * Does for suppliers what the category sync does for categories. The "suppliers" array text is
 * parsed on a background thread, and each element becomes a Supplier with its name and id. The id
 * decides between update on the DAO and insert through ItemList.addSupplier. Nothing runs on the
 * main thread afterwards, as onPostExecute is empty.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.os.AsyncTask;

import app.farm.Supplier;
import app.farm.SupplierDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SupplierSyncTask extends AsyncTask<String, Void, Boolean> {
    final String json;
    final ItemList list;

    SupplierSyncTask(String json, ItemList list) {
        super();
        this.json = json;
        this.list = list;
    }

    @Override
    protected Boolean doInBackground(String ...params) {
        try {
            // Any JSONException, from the array or from a missing "name" or "id", ends the loop
            // with earlier writes kept; the task still returns true.
            JSONArray arr = new JSONArray(this.json);

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject item = arr.getJSONObject(i);
                System.out.println(item);
                Supplier supplier = new Supplier();
                supplier.setName(item.getString("name"));
                supplier.setId(item.getInt("id"));
                System.out.println(supplier);
                SupplierDao supDao = null;
                // The DAO is looked up again for each element and again before the update, each
                // time guarded against a null database.
                if (ItemList.getDatabase(this.list) != null)
                    supDao = ItemList.getDatabase(this.list).supplierDao();
                Supplier dbSupplier = null;
                if (supDao != null)
                    dbSupplier = supDao.findById(item.getInt("id"));
                if (dbSupplier != null)
                {
                    SupplierDao supDao1 = null;
                    if (ItemList.getDatabase(this.list) != null)
                        supDao1 = ItemList.getDatabase(this.list).supplierDao();
                    if (supDao1 != null)
                        supDao1.update(supplier);
                }
                else
                {
                    ItemList.addSupplier(this.list,supplier);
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
