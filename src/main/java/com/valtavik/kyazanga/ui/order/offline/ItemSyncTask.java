/*
 * Parses the "items" array text from the sync response on a background thread into Item2 rows.
 * Each row whose "id" is already stored is updated, and the rest are inserted through
 * ItemList.addItem. Unlike the other sync tasks, its onPostExecute rebuilds the on-screen list
 * once the writes are done.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.os.AsyncTask;

import app.farm.Item2;
import app.farm.ItemDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemSyncTask extends AsyncTask<String, Void, Boolean> {
    final String json;
    final ItemList list;

    ItemSyncTask(String json, ItemList list) {
        super();
        this.json = json;
        this.list = list;
    }

    @Override
    protected Boolean doInBackground(String ...params) {
        try {
            // A JSONException here or at any element stops the loop; earlier rows stay written and
            // true is returned.
            JSONArray arr = new JSONArray(this.json);

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject item = arr.getJSONObject(i);
                System.out.println(item);
                Item2 newItem = new Item2();
                newItem.setName(item.getString("name"));
                newItem.setId(item.getInt("id"));
                // Category and supplier are set only when the isNull check on their key is false;
                // otherwise they keep what a new Item2 holds.
                if (!item.isNull("category")) {
                    newItem.setCategory(item.getInt("category"));
                }
                if (!item.isNull("supplier")) {
                    newItem.setSupplier(item.getInt("supplier"));
                }
                // getString coerces a numeric price to text, so 12.5 in the JSON is stored as
                // "12.5".
                newItem.setPrice(item.getString("price"));
                System.out.println(newItem);
                ItemDao itemDao = null;
                if (ItemList.getDatabase(this.list) != null)
                    itemDao = ItemList.getDatabase(this.list).itemDao();
                Item2 storedItem = null;
                if (itemDao != null)
                    storedItem = itemDao.findById(item.getInt("id"));
                // Found by id means update with the object built above; otherwise it goes to
                // insert.
                if (storedItem != null)
                {
                    ItemDao itemDao1 = null;
                    if (ItemList.getDatabase(this.list) != null)
                        itemDao1 = ItemList.getDatabase(this.list).itemDao();
                    if (itemDao1 != null)
                        itemDao1.update(newItem);
                }
                else
                {
                    ItemList.addItem(this.list, newItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground returns, so showItems can re-read the table
        // and touch the RecyclerView.
        ItemList.showItems(this.list);
    }
}
