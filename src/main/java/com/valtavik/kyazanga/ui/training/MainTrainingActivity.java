/*
 * Training session list screen. onCreate reads the cooperative id and sets up the RecyclerView and
 * button, then calls fetchSessions, which sends a Volley POST with {"cooperative": coopId}. The
 * reply body, or null on any error, goes to onSessionsLoaded, which parses a JSON array of
 * sessions and installs a new adapter. Row clicks reach onSessionClick because the activity passes
 * itself as the adapter's listener. The list is fetched only in onCreate, so returning from
 * TrainingSessionActivity still shows the old list until the screen is recreated.
 */
package com.valtavik.kyazanga.ui.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.TrainingSessionAdapter;
import com.valtavik.kyazanga.models.TrainingSession;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the cooperative's training sessions, loaded by a POST request when the screen is created; a
 * row opens TrainingSessionActivity with its session_id, the new-session button opens it empty.
 */
public class MainTrainingActivity extends AppCompatActivity implements TrainingSessionAdapter.OnSessionClickListener {

    private RecyclerView recyclerView;
    private SessionPreferences prefs;
    /**
     * Read once in onCreate; a later cooperative change is not seen here until the screen is
     * recreated.
     */
    private String coopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_training);
        setTitle("Training Sessions");
        prefs = new SessionPreferences(this);
        // Must be read before fetchSessions runs, because the request body is built from it.
        coopId = prefs.getStringPref("coop_id");

        recyclerView = findViewById(R.id.rvTrainingSession);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button newSession = findViewById(R.id.btnNewSession);
        newSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the session screen without a session_id extra; this is what separates a
                // new session from opening an existing one.
                startActivity(new Intent(MainTrainingActivity.this, TrainingSessionActivity.class));
            }
        });

        fetchSessions();
    }

    @Override
    public void onSessionClick(int id) {
        Intent intent = new Intent(this, TrainingSessionActivity.class);
        // Passes the id the adapter reports for the tapped row as the "session_id" extra.
        intent.putExtra("session_id", id);
        startActivity(intent);
    }

    /**
     * Posts the cooperative and passes the body, or null on an error, to onSessionsLoaded.
     */
    private void fetchSessions() {
        final JSONObject postJson = new JSONObject();
        try {
            postJson.put("cooperative", coopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://training.example/endpoint/training/list/",
                this::onSessionsLoaded, error -> onSessionsLoaded(null)) {
            @Override
            public byte[] getBody() {
                // Overriding getBody sends the JSON object as UTF-8 bytes instead of
                // StringRequest's form parameters.
                return postJson.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON body above, so the server reads the body as JSON rather than as
                // a form.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from preferences when Volley asks for headers, at send time.
                headers.put("Authorization", "Token " + prefs.getStringPref("token"));
                return headers;
            }
        };
        // Creates a new request queue for each fetch.
        Volley.newRequestQueue(this).add(request);
    }

    private void onSessionsLoaded(String results) {
        List<TrainingSession> sessions = new ArrayList<>();
        if (results != null) {
            try {
                // Expects a top-level array. Each element needs id, trainer, topic, thematic,
                // startDate, endDate, memberCount and venue, with id and memberCount as ints. A
                // missing key or wrong type throws and ends the loop, but sessions parsed before
                // it are kept and shown.
                JSONArray jsonArray = new JSONArray(results);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objSession = jsonArray.getJSONObject(i);
                    TrainingSession session = new TrainingSession();
                    session.setId(objSession.getInt("id"));
                    session.setTrainer(objSession.getString("trainer"));
                    session.setTopic(objSession.getString("topic"));
                    session.setThematic(objSession.getString("thematic"));
                    session.setStartDate(objSession.getString("startDate"));
                    session.setEndDate(objSession.getString("endDate"));
                    session.setMemberCount(objSession.getInt("memberCount"));
                    session.setVenue(objSession.getString("venue"));
                    sessions.add(session);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sets a fresh adapter each time, with this activity as click listener, so an empty or
        // partial list still replaces what was shown.
        recyclerView.setAdapter(new TrainingSessionAdapter(this, sessions, this));
    }
}
