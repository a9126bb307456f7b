/*
 * Turns a JSON array of category objects into Category rows on an AsyncTask background thread,
 * adding new ones and updating ones already stored. ItemList.syncCategories starts it with the
 * "categories" text from the sync response. Each element is matched by its "id" through the DAO
 * reached via ItemList.getDatabase, then written either with update or with ItemList.addCategory.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.os.AsyncTask;

import app.farm.Category;
import app.farm.CategoryDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategorySyncTask extends AsyncTask<String, Void, Boolean> {
    final String json;
    final ItemList list;

    CategorySyncTask(String json, ItemList list) {
        super();
        this.json = json;
        this.list = list;
    }

    @Override
    protected Boolean doInBackground(String ...params) {
        try {
            // Bad array text, or an element without "name" or "id", throws JSONException and ends
            // the loop; rows written for earlier elements stay, and the result is still true.
            JSONArray arr = new JSONArray(this.json);

            int len = arr.length();

            for (int i = 0; i < len; i++) {
                JSONObject item = arr.getJSONObject(i);
                System.out.println(item);
                Category category = new Category();
                category.setName(item.getString("name"));
                category.setId(item.getInt("id"));
                System.out.println(category);
                CategoryDao catDao = null;
                if (ItemList.getDatabase(this.list) != null)
                    catDao = ItemList.getDatabase(this.list).categoryDao();
                Category dbitem = null;
                if (catDao != null)
                    dbitem = catDao.findById(item.getInt("id"));
                // An id already in the table gets update with the freshly built object; an id that
                // isn't found goes to insert.
                if (dbitem != null)
                {
                    CategoryDao catDao1 = null;
                    if (ItemList.getDatabase(this.list) != null)
                        catDao1 = ItemList.getDatabase(this.list).categoryDao();
                    if (catDao1 != null)
                        catDao1.update(category);
                }
                else
                {
                    ItemList.addCategory(this.list,category);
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
