package com.valtavik.kyazanga.ui.training;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.TrainingSessionAdapter;
import com.valtavik.kyazanga.models.TrainingSession;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cooperative's training sessions, loaded by a POST request when the screen is created; a
 * row opens TrainingSessionActivity with its session_id, the new-session button opens it empty.
 */
public class MainTrainingActivity extends AppCompatActivity implements TrainingSessionAdapter.OnSessionClickListener {

    private RecyclerView recyclerView;
    private SessionPreferences prefs;
    private String coopId;
    private static final String TAG = "MainTrainingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_training);
        setTitle("Training Sessions");
        prefs = new SessionPreferences(this);
        coopId = prefs.getStringPref("coop_id");

        recyclerView = findViewById(R.id.rvTrainingSession);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button newSession = findViewById(R.id.btnNewSession);
        newSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainTrainingActivity.this, TrainingSessionActivity.class));
            }
        });

        fetchSessions();
    }

    @Override
    public void onSessionClick(int id) {
        Intent intent = new Intent(this, TrainingSessionActivity.class);
        intent.putExtra("session_id", id);
        startActivity(intent);
    }

    /**
     * Runs the request off the UI thread and passes the body, or null on any failure, to
     * onSessionsLoaded.
     */
    private void fetchSessions() {

        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("cooperative", coopId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    URL url = new URL("https://training.example/endpoint/training/list/");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Authorization", "Token " + prefs.getStringPref("token"));

                    Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    writer.write(postJson.toString());
                    writer.flush();

                    InputStream inputStream = connection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        return null;
                    }
                    String response = buffer.toString();
                    Log.i(TAG, response);
                    return response;

                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing stream", e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String results) {
                onSessionsLoaded(results);
            }
        }.execute();
    }

    private void onSessionsLoaded(String results) {
        List<TrainingSession> sessions = new ArrayList<>();
        if (results != null) {
            try {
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
        recyclerView.setAdapter(new TrainingSessionAdapter(this, sessions, this));
    }
}
