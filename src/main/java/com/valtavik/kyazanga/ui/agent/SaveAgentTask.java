/*
 * Turns the sync response into an AgentRecord on a background thread. It takes the id, username
 * and names from the nested "user" object and the other fields from the top level. It then updates
 * the stored row when one with that id exists, or inserts a new one otherwise. Next it starts the
 * profile photo download and asks the activity to redraw on the main thread. A missing or wrongly
 * typed key throws JSONException, which dismisses the dialog and returns false; onPostExecute
 * ignores the result.
 */
package com.valtavik.kyazanga.ui.agent;

import android.os.AsyncTask;

import com.valtavik.kyazanga.models.database.AppDatabase;

import app.farm.AgentDao;
import app.farm.AgentRecord;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveAgentTask extends AsyncTask<String, Void, Boolean> {
   final String jsonString;
   final AgentDetail detail;

   SaveAgentTask(String jsonString, final AgentDetail detail) {
      super();
      this.jsonString = jsonString;
      this.detail = detail;
   }

   @Override
   protected Boolean doInBackground(String... params) {
      try {
         JSONObject json = new JSONObject(this.jsonString);
         // Every key read below is required, because getString and getInt throw when a key is
         // absent.
         JSONObject userObj = json.getJSONObject("user");
         System.out.println("Saving data " + json);

         AgentRecord agentRecord;
         agentRecord = new AgentRecord();
         agentRecord.setId(userObj.getInt("id"));
         agentRecord.setUsername(userObj.getString("username"));
         agentRecord.setFirstName(userObj.getString("first_name"));
         agentRecord.setLastName(userObj.getString("last_name"));
         agentRecord.setSex(json.getString("sex"));
         agentRecord.setDateOfBirth(json.getString("date_of_birth"));
         agentRecord.setMsisdn(json.getString("msisdn"));
         agentRecord.setNin(json.getString("nin"));
         agentRecord.setGpsCoordinates(json.getString("gps_coodinates"));
         agentRecord.setDistrict(json.getString("district"));
         agentRecord.setCounty(json.getString("county"));
         agentRecord.setSubCounty(json.getString("sub_county"));
         agentRecord.setParish(json.getString("parish"));
         agentRecord.setSupervisor(json.getString("supervisor"));
         System.out.println(agentRecord + " Data saved");
         AppDatabase database = this.detail.getDatabase();
         AgentDao agentDao;
         AgentRecord existing;
         // If the database or DAO is null, existing stays null and the insert path runs. That path
         // skips the insert itself when the database is missing.
         if (database != null && (agentDao = database.agentDao()) != null) {
            existing = agentDao.findById(userObj.getInt("id"));
         } else {
            existing = null;
         }

         if (existing != null) {
            AppDatabase currentDatabase = this.detail.getDatabase();
            if (currentDatabase != null) {
               AgentDao currentDao = currentDatabase.agentDao();
               if (currentDao != null) {
                  currentDao.update(agentRecord);
               }
            }
         } else {
             AgentDetail.insertAgentFor(this.detail, agentRecord);
         }

          // This only queues a Volley request, so the photo arrives later, after the redraw below
          // has already run.
          AgentDetail.loadProfilePhotoFrom(this.detail, json);
          // Views may only be touched on the main thread
          final AgentDetail activity = this.detail;
          // Views may only be changed on the main thread, so the redraw is posted there instead of
          // running on this background thread.
          activity.runOnUiThread(() -> AgentDetail.refreshViews(activity));
         this.detail.getProgressDialog().dismiss();
      } catch (JSONException e) {
         e.printStackTrace();
         this.detail.getProgressDialog().dismiss();
         return Boolean.FALSE;
      }
      return Boolean.TRUE;
   }

   /**
    * The Boolean result is discarded; success and failure are already signalled in doInBackground.
    */
   @Override
   protected void onPostExecute(Boolean result) {
   }
}
