package com.valtavik.kyazanga.ui.agent;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valtavik.kyazanga.models.database.AppDatabase;

import app.farm.AgentDao;
import app.farm.AgentRecord;

/**
 * Parses the server response off the main thread and stores it as an AgentRecord. It then starts
 * the photo download and refreshes the activity's views.
 */
public final class SaveAgentTask extends AsyncTask<String, Void, Boolean> {
   final String jsonString;
   final AgentDetail detail;

   SaveAgentTask(String jsonString, final AgentDetail detail) {
      super();
      this.jsonString = jsonString;
      this.detail = detail;
   }

   @Override
   protected Boolean doInBackground(String... p0) {
      try {
         u5.c_2 json = new u5.c_2(this.jsonString);
         u5.c_2 userObj = json.h("user");
         System.out.println("Saving data " + json);

         AgentRecord agentRecord;
         agentRecord = new AgentRecord();
         // Name fields and id come from the nested "user" object. The other fields come from the
         // top level.
         agentRecord.setId(userObj.f("id"));
         agentRecord.setUsername(userObj.j("username"));
         agentRecord.setFirstName(userObj.j("first_name"));
         agentRecord.setLastName(userObj.j("last_name"));
         agentRecord.setSex(json.j("sex"));
         agentRecord.setDateOfBirth(json.j("date_of_birth"));
         agentRecord.setMsisdn(json.j("msisdn"));
         agentRecord.setNin(json.j("nin"));
         agentRecord.setGpsCoordinates(json.j("gps_coodinates"));
         agentRecord.setDistrict(json.j("district"));
         agentRecord.setCounty(json.j("county"));
         agentRecord.setSubCounty(json.j("sub_county"));
         agentRecord.setParish(json.j("parish"));
         agentRecord.setSupervisor(json.j("supervisor"));
         System.out.println(agentRecord + " Data saved");
         AppDatabase database = this.detail.getDatabase();
         AgentDao agentDao;
         AgentRecord existing;
         if (database != null && (agentDao = database.agentDao()) != null) {
            existing = agentDao.findById(json.f("id"));
         } else {
            existing = null;
         }

         // An existing row is updated and a missing one is inserted. Without a database, the
         // record goes to insertAgentFor, which then skips the insert.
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

          // Only queues the photo request here. The download result is handled later on the main
          // thread.
          AgentDetail.loadProfilePhotoFrom(this.detail, json);
          // Views may only be touched on the main thread
          final AgentDetail activity = this.detail;
          activity.runOnUiThread(() -> AgentDetail.refreshViews(activity));
         ProgressDialog dialog = this.detail.getProgressDialog();
         dialog.dismiss();
      } catch (u5.b_2 e) {
         e.printStackTrace();
      }
      return Boolean.TRUE;
   }

   @Override
   protected void onPostExecute(Boolean result) {
   }
}
