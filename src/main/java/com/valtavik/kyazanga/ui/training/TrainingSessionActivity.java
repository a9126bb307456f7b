/*
 * Lets a user create or edit a training session and then hands its details to the attendance
 * screen. onCreate wires the views, fills the thematic-area spinner from the local database and
 * attaches date and time pickers that write formatted text into the inputs. When the launching
 * intent has extras, loadSession fetches the session over HTTP in the background and
 * fillSessionFields copies the reply into the inputs. On submit, validateAndContinue checks the
 * inputs, packs them into a JSON string and starts AttendanceActivityKTL with it.
 */
package com.valtavik.kyazanga.ui.training;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.farm.County;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingSessionActivity extends AppCompatActivity {

    /**
     * Both date listeners write into this one calendar, so each date dialog opens on whichever
     * date, start or end, was picked last.
     */
    Calendar dateCalendar = Calendar.getInstance();
    /**
     * Only read, never set, so both time dialogs open at the hour and minute when the activity was
     * created.
     */
    Calendar timeCalendar = Calendar.getInstance();
    EditText topicInput;
    EditText descriptionInput;
    EditText startDateInput;
    EditText startTimeInput;
    EditText endDateInput;
    EditText endTimeInput;
    Spinner thematicSpinner;
    Button submitButton;
    /**
     * Static, so it is reassigned from AppDatabase.getInstance on every onCreate.
     */
    static AppDatabase database;
    DatePickerDialog.OnDateSetListener startDateListener;
    TimePickerDialog.OnTimeSetListener startTimeListener;
    DatePickerDialog.OnDateSetListener endDateListener;
    TimePickerDialog.OnTimeSetListener endTimeListener;
    private String coopId;
    /**
     * Filled from the inputs by validateAndContinue on each submit; thematicArea holds the
     * selected area's database id as text.
     */
    String topic, description, startDate, startTime, endDate, endTime, thematicArea;
    /**
     * Maps a spinner position to the id of the area shown there, built in onCreate in the same
     * order as the spinner labels.
     */
    HashMap<Integer, Integer> thematicAreaIds;
    private SessionPreferences preferences;
    /**
     * Set only by fillSessionFields, so it stays null for a new session and marks edit mode for
     * validateAndContinue.
     */
    private String sessionId;
    /**
     * Raw text of the loaded session's coop_member value, forwarded unchanged to the attendance
     * screen.
     */
    private String coopMembers;
    AlertHelper dateHelper;

    private static final String TAG = "TrainingSessionActivity";

    /**
     * Posts the cooperative id to the session endpoint in the background and passes the reply
     * text, or null on any failure, to fillSessionFields on the main thread.
     */
    private void loadSession(int session_id){

        AsyncTask<Integer, String, String> request = new AsyncTask<Integer, String, String>(){
            @Override protected String doInBackground(Integer[] ids) {
                // Create the URL
                String urlString = "https://training.example/endpoint/training/update/"+ids[0]+"/";
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                // Request body: a JSON object whose only key is cooperative, taken from the
                // coop_id preference read in onCreate.
                JSONObject params = new JSONObject();

                try {
                    params.put("cooperative", coopId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    conn = (HttpURLConnection) new URL(urlString).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    // The API token comes from the shared session preferences and is sent as
                    // "Token <value>".
                    conn.setRequestProperty("Authorization", "Token "+preferences.getStringPref("token"));
                    Writer wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    wr.write(params.toString());
                    wr.flush();

                    // For an error status, HttpURLConnection throws here; the IOException is
                    // caught below and the task yields null.
                    InputStream inputStream = conn.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    // Each line is appended with a newline, so the returned text ends in one
                    // trailing newline.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        return null;
                    }
                    String responseString = buffer.toString();
                    Log.i(TAG, responseString);
                    return responseString;
                } catch(IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing stream", e);
                        }
                    }
                }
                // Reached only after an IOException; the finally block has already disconnected
                // and closed the reader.
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // Runs on the main thread after onCreate has returned, so dateHelper and the input
                // fields are assigned by the time fillSessionFields uses them.
                fillSessionFields(response);
            }
        };
        request.execute(session_id);
    }

    /**
     * Parses the reply as a JSON array of session objects and copies their values into the inputs;
     * a null reply leaves the form empty.
     */
    private void fillSessionFields(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONArray jsonArr = new JSONArray(response);
            // Each element overwrites the same inputs and fields, so for a multi-element array the
            // last one is what stays shown.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                // Keeping the id switches validateAndContinue into edit mode: it then forwards
                // coopMembers and puts session_id in the payload.
                sessionId = jsonObj.get("id").toString();
                String topic = jsonObj.get("topic").toString();

                // The helper splits the server's start timestamp into the "date" and "time"
                // entries read below.
                Map<String, String> dateStart = dateHelper.splitDateTime(jsonObj.get("training_start").toString());
                String startDate = dateStart.get("date");
                String startTime = dateStart.get("time");

                Map<String, String> dateEnd = dateHelper.splitDateTime(jsonObj.get("training_end").toString());
                String endDate = dateEnd.get("date");
                String endTime = dateEnd.get("time");
                String description = jsonObj.get("descriprion").toString();
                // A missing key here or in any get above throws JSONException, which stops the
                // loop and leaves the remaining inputs unchanged.
                coopMembers = jsonObj.get("coop_member").toString();

                topicInput.setText(topic);
                descriptionInput.setText(description);
                startDateInput.setText(startDate);
                startTimeInput.setText(startTime);
                endDateInput.setText(endDate);
                endTimeInput.setText(endTime);
                Log.v(TAG, "JAON "+dateEnd.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all inputs, flags empty required fields and a start after the end, and only when none
     * fails starts the attendance screen with the collected values.
     */
    public void validateAndContinue() {
        // Each failed check sets cancel and overwrites focusView, so the last failing check
        // decides which input gets focus.
        Boolean cancel = false;
        View focusView = null;

        topic = topicInput.getText().toString();
        description = descriptionInput.getText().toString();
        startDate = startDateInput.getText().toString();
        startTime = startTimeInput.getText().toString();
        endDate = endDateInput.getText().toString();
        endTime = endTimeInput.getText().toString();

        // With an empty spinner nothing is selected and thematicArea keeps its previous value,
        // which is null on the first submit.
        Object spinSelected = thematicSpinner.getSelectedItem();
        if(spinSelected != null) {
            String selectedItem = thematicSpinner.getSelectedItem().toString();

            // Position-to-id lookup; for a position p, thematicAreaIds.get(p) is the id of the
            // area whose name is at spinnerArray[p].
            thematicArea = (thematicAreaIds.get(thematicSpinner.getSelectedItemPosition())).toString();
        }

        // Reset errors.
        topicInput.setError(null);

        if (TextUtils.isEmpty(topic)) {
            topicInput.setError(getString(R.string.error_field_required));
            focusView = topicInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(startDate)) {
            startDateInput.setError(getString(R.string.error_field_required));
            focusView = startDateInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(startTime)) {
            startTimeInput.setError(getString(R.string.error_field_required));
            focusView = startTimeInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(endDate)) {
            endDateInput.setError(getString(R.string.error_field_required));
            focusView = endDateInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(endTime)) {
            endTimeInput.setError(getString(R.string.error_field_required));
            focusView = endTimeInput;
            cancel = true;
        }
        //do date validation
        String start_date = startDate+" "+startTime+":00", end_date = endDate+" "+endTime+":00";
        // Runs even when the required fields above are empty, so it is passed strings built from
        // blank parts.
        Boolean invalid = dateHelper.isRangeInvalid(start_date, end_date );
        if(invalid){
            // Overrides any earlier focus target, so a bad range always focuses the end-date
            // input.
            dateHelper.showAlert("Date Error!", "Start Date cannot be greater than End Date.");
            focusView = endDateInput;
            cancel = true;
        }
        // Nothing is sent or started while any check failed; the errors stay shown on the inputs.
        if (cancel) {
            // There was an error; don't attempt posting.
            focusView.requestFocus();
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("topic", topic);
                params.put("thematic_area", thematicArea);
                params.put("descriprion", description);
                params.put("training_start", start_date);
                params.put("training_end", end_date);
                // org.json drops a key put with a null value, so for a new session the payload has
                // no session_id.
                params.put("session_id", sessionId);

                Log.v(TAG, params.toString());
                Intent intent = new Intent(this, AttendanceActivityKTL.class);
                // Members are forwarded only in edit mode, where fillSessionFields has set both
                // sessionId and coopMembers.
                if(sessionId != null){
                    intent.putExtra("coop_members", coopMembers);
                }
                // The attendance screen gets the session as one JSON string under
                // training_session.
                intent.putExtra("training_session", params.toString());

                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_session);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("Training Session");

        preferences = new SessionPreferences(TrainingSessionActivity.this);
        // Read once here; loadSession sends this value as the cooperative field.
        coopId = preferences.getStringPref("coop_id");

        submitButton = findViewById(R.id.btnTSession);
        topicInput = findViewById(R.id.editTextTopic);
        descriptionInput = findViewById(R.id.editTextDesciption);
        thematicSpinner = findViewById(R.id.spinnerThematic);
        startDateInput = findViewById(R.id.editTextSDate);
        startTimeInput = findViewById(R.id.editTextStime);
        endDateInput = findViewById(R.id.editTextEDate);
        endTimeInput = findViewById(R.id.editTextEtime);

        // Any extras switch to edit mode; getInt yields 0 when session_id is absent, and that 0 is
        // still requested.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            loadSession(extras.getInt("session_id"));
        }

        // Assigned after loadSession is started, which works only because its result arrives after
        // onCreate returns.
        database = AppDatabase.getInstance(this);
        dateHelper = new AlertHelper(this);
        //populate spinner
        List<County> countyList = database.thematicAreaDao().getAll();
        String[] spinnerArray = new String[countyList.size()];

        thematicAreaIds = new HashMap<Integer, Integer>();
        // Label i and id i are filled in the same pass, so spinner positions and map keys stay
        // aligned.
        for (int i = 0; i < countyList.size(); i++) {
            thematicAreaIds.put(i, countyList.get(i).getId());
            spinnerArray[i] = countyList.get(i).getName();
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thematicSpinner.setAdapter(spinnerArrayAdapter);

        // Stores the picked date in the shared calendar and shows it as yyyy-MM-dd; monthOfYear is
        // zero-based like Calendar.MONTH, so it is set directly.
        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The time of day in dateCalendar is left as it was; only the yyyy-MM-dd text is
                // shown.
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                startDateInput.setText(sdf.format(dateCalendar.getTime()));
            }
        };

        startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The parse and format round trip zero-pads the picked time: hour 9 and minute 5
                // give "9:5", shown as "09:05".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date date = null;
                try {
                    date = sdf.parse(hour+":"+minute);
                    startTimeInput.setText(sdf.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        };

        // Same as the start listener, but shows the date in the end-date input.
        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                endDateInput.setText(sdf.format(dateCalendar.getTime()));
            }
        };

        // Same as the start time listener, zero-padding into the end-time input.
        endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date date = null;
                try {
                    date = sdf.parse(hour+":"+minute);
                    endTimeInput.setText(sdf.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        };

        // Tapping a date input opens a picker on the shared calendar's current date.
        startDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(TrainingSessionActivity.this, startDateListener,
                        dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                        dateCalendar.
                                get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog uses a 24-hour clock when the device setting does, but the input
                // always gets HH:mm text.
                new TimePickerDialog(TrainingSessionActivity.this, startTimeListener,
                        timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(TrainingSessionActivity.this)).show();
            }
        });

        endDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(TrainingSessionActivity.this, endDateListener,
                        dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                        dateCalendar.
                                get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        endTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(TrainingSessionActivity.this, endTimeListener,
                        timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(TrainingSessionActivity.this)).show();
            }
        });

        // Submit runs all checks; only a fully valid form leaves this screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndContinue();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to the previous screen; other items go to
        // the default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
