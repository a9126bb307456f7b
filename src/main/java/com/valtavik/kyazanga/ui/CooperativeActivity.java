/*
 * On create, turns the JSON array saved in preferences into Cooperative objects and shows their
 * names, in the same order, through a plain ArrayAdapter. A tap maps its position back to the
 * Cooperative and builds SessionPreferences around it to save it. It then sets the result and
 * closes, so the choice is stored even if the caller ignores the result.
 */
package com.valtavik.kyazanga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cooperative picker: lists the cooperatives saved at login; a pick is stored as the session's
 * cooperative (coop_id, coop_name) and returned to the home screen in the "COOP" extra.
 */
public class CooperativeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperative);

        List<Cooperative> cooperatives = new ArrayList<>();
        try {
            // Text that is not a JSON array, or an entry without "id" or "name", throws
            // JSONException and stops the loop. Cooperatives parsed before that point are still
            // listed.
            JSONArray list = new JSONArray(new SessionPreferences(this).getStringPref("cooperatives"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Cooperative cooperative = new Cooperative();
                cooperative.setId(item.getString("id"));
                cooperative.setName(item.getString("name"));
                cooperatives.add(cooperative);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listView = findViewById(R.id.listCooperatives);
        // names is built in the same order as cooperatives, so a tapped position indexes both
        // lists alike.
        List<String> names = new ArrayList<>();
        for (Cooperative cooperative : cooperatives) {
            names.add(cooperative.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Cooperative cooperative = cooperatives.get(position);
            // Saved before setResult and finish, so the session keeps the pick whatever the caller
            // does with the result.
            new SessionPreferences(this, cooperative).saveCooperative();
            setResult(RESULT_OK, new Intent().putExtra("COOP", cooperative.getName()));
            finish();
        });
    }
}
