/*
 * Test fixtures for the member screens: a fresh database filled with a small location tree and
 * farmer groups, a logged-in session, and an insert helper for members. database() resets the
 * AppDatabase singleton through reflection and reseeds it. session() logs in with a Volley
 * request, waits for the reply and writes the token and cooperative data into the kyazanga_session
 * preferences. member() stores one member row in the shape the other tests read back. Tests call
 * database() before anything opens the database, so every DAO reads the fresh instance.
 */
package com.valtavik.kyazanga.ui.member;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.support.StandIns;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.farm.County2;
import app.farm.CountyRow;
import app.farm.District2;
import app.farm.Product;
import app.farm.SubCounty2;
import app.farm.Village;

/** What a login leaves for the member screens (as in the backend's seed): locations, farmer groups, the session. */
final class Seed {
    private Seed() {
    }

    /** A new database for each test (the app keeps one instance per process). */
    static AppDatabase database() throws Exception {
        // Closing the old instance and nulling the static field named instance forces getInstance
        // to build a new database, so rows from an earlier test never show up.
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase old = (AppDatabase) field.get(null);
        if (old != null) old.close();
        field.set(null, null);
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Parents are linked by string id: counties 1 and 2 belong to district 1 and county 3 to
        // district 2. The form test relies on this when it expects Bukoto Central as the second
        // county entry for district 2.
        String[][] districts = {{"1", "Lwengo"}, {"2", "Masaka"}};
        for (String[] d : districts) {
            District2 district = new District2();
            district.setId(Integer.parseInt(d[0]));
            district.setName(d[1]);
            db.districtDao().insert(district);
        }
        String[][] counties = {{"1", "Bukoto West", "1"}, {"2", "Bukoto South", "1"}, {"3", "Bukoto Central", "2"}};
        for (String[] c : counties) {
            County2 county = new County2();
            county.setId(Integer.parseInt(c[0]));
            county.setName(c[1]);
            county.setDistrictId(c[2]);
            db.countyDao().insert(county);
        }
        // Sub-county ids skip 3. The branch the forms use runs district 1, county 1, sub-county 1,
        // then villages 1 and 2.
        String[][] subCounties = {{"1", "Kyazanga", "1"}, {"2", "Kisekka", "1"}, {"4", "Kyesiiga", "3"}};
        for (String[] s : subCounties) {
            SubCounty2 subCounty = new SubCounty2();
            subCounty.setId(Integer.parseInt(s[0]));
            subCounty.setName(s[1]);
            subCounty.setCounty(s[2]);
            db.subCountyDao().insert(subCounty);
        }
        String[][] villages = {{"1", "Kyetume", "1"}, {"2", "Nakateete", "1"}, {"3", "Lwentale A", "2"}};
        for (String[] v : villages) {
            Village village = new Village();
            village.setId(Integer.parseInt(v[0]));
            village.setName(v[1]);
            village.setSubCounty(v[2]);
            db.villageDao().insert(village);
        }
        // Groups get ids 1 to 3 from their index, all in cooperative 1; the session later lists
        // only groups 1 and 2 for the user.
        String[] groups = {"Kyetume Women Farmers", "Nakateete Youth Growers", "Lwentale Maize Group"};
        for (int i = 0; i < groups.length; i++) {
            CountyRow group = new CountyRow();
            group.setId(i + 1);
            group.setName(groups[i]);
            group.setCooperative("1");
            db.farmerGroupDao().insert(group);
        }
        return db;
    }

    /** agent1's session in cooperative 1, with the token the backend stand-in gave at login. */
    static void session() throws Exception {
        JSONObject body = new JSONObject().put("username", "agent1").put("password", "kyazanga123");
        // A one-element array lets the listener lambda hand the reply out, since a local captured
        // by a Java lambda must be effectively final.
        JSONObject[] reply = new JSONObject[1];
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonObjectRequest(Request.Method.POST,
                "https://api.example/endpoint/login/", body, r -> reply[0] = r, e -> { throw new AssertionError(e); }));
        // Polls until the login reply arrives; the token read next would otherwise be missing.
        StandIns.waitFor(() -> reply[0] != null);
        // commit writes synchronously, unlike apply, so activities built right after this call
        // read these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit()
                .putString("coop_id", "1").putString("token", reply[0].getString("token"))
                .putString("user_farmer_groups", "[1,2]")
                .putString("produce_variation", "[{\"name\":\"Coffee\"},{\"name\":\"Maize\"}]").commit();
    }

    /** A member as the sync stores it (server id, member code and card rId given). */
    static Product member(AppDatabase db, Integer serverId, String code, String first, String surname, String rId) {
        Product p = new Product();
        p.setCategoryId(serverId);
        p.setTags(code);
        p.setBarcode(first);
        p.setSku(surname);
        // The title is derived from the code, so code KYZ-0007 gives C-KYZ-0007.
        p.setTitle("C-" + code);
        p.setPrice("256772100009");
        p.setBrand("Female");
        p.setImageUrl("1990-05-01");
        p.setNotes("CF90012345678X");
        p.setModel("1");
        p.setCode("1");
        p.setWeight("1");
        p.setRegion("1");
        p.setColor("2");
        p.setDescription("Treasurer");
        p.setQuantity("Coffee, Maize");
        p.setStatus("1");
        p.setExtra(rId);
        // Active only when a server id is given, so passing null gives a row in the inactive state
        // that the upload test sends.
        p.setActive(serverId != null);
        p.setId((int) db.memberDao().insert(p));
        return p;
    }
}
