/*
 * Shows the profile of the agent whose id is stored in the session, reading it from the local
 * database and fetching it from the server when no local copy exists or the user taps update.
 * onCreate must run first, because it sets the session, database, alert helper and progress dialog
 * that every other method uses. A sync POSTs through AgentDetailRequest, and a response with an
 * "id" is handed as a string to SaveAgentTask. The task stores the record, calls back into this
 * activity to download the profile photo and redraw the views. The downloaded photo is written to
 * external media storage, and its path is saved on the record so later loads can show it through
 * Glide. The static methods let the task reach private members of this class.
 */
package com.valtavik.kyazanga.ui.agent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.farm.AgentDao;
import app.farm.AgentRecord;

public final class AgentDetail extends AppCompatActivity {
    /**
     * Log tag, set once in the constructor to the simple class name.
     */
    private final String tag;
    private ImageView profileImage;
    private AgentRecord agentRecord;
    /**
     * Captured once in onCreate and not checked again, so the update button acts on the network
     * state from when the screen opened.
     */
    private boolean hasInternet;
    /**
     * Replaced by a new queue on each sync started from onCreate or the update button.
     */
    private RequestQueue requestQueue;
    private AlertHelper alertHelper;
    private NetworkUtils networkChecker;
    private SessionPreferences session;
    private AppDatabase database;
    private ProgressDialog progressDialog;

    public AgentDetail() {
        super();
        tag = AgentDetail.class.getSimpleName();
    }

    /**
     * Static bridges such as this one let SaveAgentTask call the private insert, redraw and photo
     * methods on a given activity.
     */
    public static final AgentRecord insertAgentFor(AgentDetail detail, AgentRecord record) {
        return detail.insertAgent(record);
    }

    public static final void refreshViews(AgentDetail detail) {
        detail.populateViews();
    }

    public static final void loadProfilePhotoFrom(AgentDetail detail, JSONObject json) throws JSONException {
        detail.loadProfilePhoto(json);
    }

    /**
     * Skips the insert without error when the database or its DAO is null, and returns the same
     * record it was given either way.
     */
    private final AgentRecord insertAgent(AgentRecord record) {
        if (this.database != null) {
            AgentDao agentDao = this.database.agentDao();
            if (agentDao != null) {
                agentDao.insert(record);
            }
        }

        return record;
    }

    /**
     * Builds a path named "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_.jpg" inside the output
     * directory. It does not create the file; the FileOutputStream does that later, and two saves
     * in the same second get the same name, so the second write replaces the first.
     */
    private final File createImageFile() {
        StringBuilder nameBuilder = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date());
        String fileName = nameBuilder.append("JPEG_").append(timeStamp).append("_").toString();
        File outputDirectory = this.getOutputDirectory();
        if (outputDirectory != null && !outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }
        File imageFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageFile = new File(outputDirectory, fileName + ".jpg");
            imageFile.getAbsolutePath();
            return imageFile;
        } else {
            imageFile = new File(outputDirectory, fileName + ".jpg");
            imageFile.getAbsolutePath();
            return imageFile;
        }

    }

    /**
     * Looks up the session's agent and fills six text views. The name line has the form "Ann Obo
     * (username: aobo) 12" for first name Ann, last name Obo, username aobo and id 12. When a
     * saved photo path exists, it is loaded into the profile image. If no record is found, the
     * views are left unchanged.
     */
    private final void populateViews() {
        TextView nameView = this.findViewById(R.id.txtdName);
        TextView genderView = this.findViewById(R.id.txtdGender);
        TextView dobView = this.findViewById(R.id.txtdDOB);
        TextView ninView = this.findViewById(R.id.txtdNIN);
        TextView phoneView = this.findViewById(R.id.txtdPhonenumber);
        TextView gpsView = this.findViewById(R.id.txtdGPS);
        AgentRecord agent = this.database.agentDao().findById(this.session != null ? this.session.getIntPref("id") : null);
        final AgentRecord photoRecord = this.database.agentDao().findById(this.session != null ? this.session.getIntPref("id") : null);
        if (agent != null) {
            String firstName = agent.getFirstName();
            String lastName = agent.getLastName();
            String username = agent.getUsername();
            int agentId = agent.getId();
            String photoPath = photoRecord.getProfilePhoto();
            Log.e(this.tag, "Image Arra " + photoPath);
            // With no stored path, the image view keeps the layout default or a bitmap already set
            // by loadProfilePhoto.
            if (photoPath != null) {
                ImageView imageView = this.profileImage;
                if (imageView != null) {
                    this.loadImageInto(this, photoPath, imageView);
                }
            }

            nameView.setText(firstName + " " + lastName + " (username: " + username + ") " + agentId);
            genderView.setText(agent.getSex());
            dobView.setText(agent.getDateOfBirth());
            ninView.setText(agent.getNin());
            phoneView.setText(agent.getMsisdn());
            gpsView.setText(agent.getGpsCoordinates());
        }

    }

    /**
     * Uses the first entry of getExternalMediaDirs, the app's media folder on the primary volume.
     * mkdirs returns false when the folder already exists, and that result is ignored.
     */
    private final File getOutputDirectory() {
        File directory = new File(this.getExternalMediaDirs()[0], "CameraXDemo");
        directory.mkdirs();
        return directory;
    }

    /**
     * Reads the photo URL from "profile_photo" and throws JSONException if the key is absent.
     * Passing 0 for the maximum width and height asks Volley not to scale the image down, and
     * RGB_565 stores it with two bytes per pixel. Volley delivers the callback on the main thread,
     * so the view can be set directly.
     */
    private final void loadProfilePhoto(JSONObject json) throws JSONException {
        String url = json.getString("profile_photo");

        ImageRequest request = new ImageRequest(url, response -> {
            // Show the photo and keep a local copy of it
            profileImage.setImageBitmap(response);
            String filePath = saveBitmapToFile(response);
            savePhotoPath(filePath);
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, error -> {
            // Errors are ignored
        });

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);

    }

    /**
     * The retry policy starts with a 50 s timeout and allows up to 5 retries. With a backoff
     * multiplier of 1.0, Volley adds the current timeout to itself on each retry, so the timeouts
     * run 50 s, 100 s, 200 s and so on. This message replaces the "Loading" text set by the
     * caller.
     */
    private final JsonObjectRequest createSyncRequest(JSONObject json) {
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        AgentDetailRequest req = new AgentDetailRequest(json, this,
                response -> onSyncResponse(this, response),
                error -> onSyncError(this, error));
        req.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0F));
        System.out.print(req);
        return req;
    }

    /**
     * A response with an "id" key counts as an agent record. The dialog stays open and is
     * dismissed later by SaveAgentTask. Any other response, or an exception while starting the
     * task, dismisses the dialog and shows an error dialog.
     */
    private static final void onSyncResponse(AgentDetail activity, JSONObject response) {
        try {
            Log.v(activity.tag, "Response: " + response);
            if (response.has("id")) {
                Log.v(activity.tag, "AAAAAAA" + response.isNull("cooperative"));
                activity.startSaveTask(response.toString());
            } else {
                activity.progressDialog.dismiss();
                activity.alertHelper.showErrorDialog("Error", "Error MEssages");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.progressDialog.dismiss();
            activity.alertHelper.showErrorDialog("", "Error occured when syncing, Contact Admin.");
        }

    }

    /**
     * Runs once Volley has used up its retries or hit a non-retryable error. It only informs the
     * user and does not start a new request.
     */
    private static final void onSyncError(AgentDetail activity, VolleyError error) {
        activity.progressDialog.dismiss();
        Log.v(activity.tag, "Error----" + error);
        Toast.makeText(activity, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects a record for the session id to exist already. SaveAgentTask inserts or updates the
     * agent before it starts the photo download that leads here.
     */
    private final void savePhotoPath(String path) {
        final AgentRecord agent = this.database.agentDao().findById(this.session.getIntPref("id"));
        agent.setProfilePhoto(path);
        if (this.database != null) {
            AgentDao agentDao = this.database.agentDao();
            if (agentDao != null) {
                agentDao.update(agent);
            }
        }

    }

    /**
     * Encodes as PNG, a lossless format for which the quality argument is ignored, into the file
     * from createImageFile. An IOException is rethrown unchecked, so it escapes the Volley
     * callback, and no path is saved.
     */
    private final String saveBitmapToFile(Bitmap bitmap) {

        try {
            // Create a file in the app's external media directory
            File imageFile = this.createImageFile();

            // Save the Bitmap to the file
            final FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public final AppDatabase getDatabase() {
        return this.database;
    }

    public final SessionPreferences getSession() {
        return this.session;
    }

    public final ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    /**
     * Glide loads the file asynchronously and sets it on the view when ready.
     */
    public final void loadImageInto(Context context, String filePath, ImageView imageView) {
        Glide.with(context).load(filePath).into(imageView);
    }

    /**
     * Parsing and saving run on the AsyncTask background thread. The task takes its input from the
     * constructor, so the execute parameters are empty.
     */
    public final void startSaveTask(String jsonString) {
        final SaveAgentTask saveAgentTask = new SaveAgentTask(jsonString, this);
        saveAgentTask.execute(new String[0]);
    }

    /**
     * The session and database must be assigned before the lookups below, and the progress dialog
     * before any sync request is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agent_detail);
        this.session = new SessionPreferences(this);
        this.database = AppDatabase.getInstance(this);
        this.alertHelper = new AlertHelper(this, this);
        this.networkChecker = new NetworkUtils();
        this.hasInternet = NetworkUtils.isNetworkAvailable(this);
        Log.e(this.tag, "ID id" + this.session.getIntPref("id"));
        // A null record means there is no local copy yet, which triggers the initial sync below.
        this.agentRecord = this.database.agentDao().findById(this.session.getIntPref("id"));
        this.progressDialog = new ProgressDialog(this);
        final Button gpsButton = this.findViewById(R.id.opeGPS);
        Button btnUpdate = this.findViewById(R.id.btnUpdate);
        this.profileImage = this.findViewById(R.id.imgFarmerProfile);

        gpsButton.setOnClickListener(view -> openGps(this, view));
        // The admin flag is read, but the update button is shown to everyone
        Boolean isAdmin = this.session.getBooleanItem("is_admin");
        isAdmin.booleanValue();
        btnUpdate.setVisibility(View.VISIBLE);
        if (this.agentRecord == null) {
            // Returning here skips wiring the update button and populateViews.
            if (!this.hasInternet) {
                this.alertHelper.showInfoDialog("Info", "You do not have internet access!");
                return;
            }

            this.progressDialog.setMessage("Loading, please wait..");
            this.progressDialog.show();
            this.requestQueue = Volley.newRequestQueue(this);
            // The body is empty, so the only agent-specific data sent is the Authorization token
            // header added by AgentDetailRequest.
            JSONObject requestBody = new JSONObject();
            this.requestQueue.add(this.createSyncRequest(requestBody));
        }

        btnUpdate.setOnClickListener(view -> onUpdateClick(this, view));
        // Shows whatever is stored locally right away. After a sync, SaveAgentTask triggers
        // another redraw.
        this.populateViews();
    }

    /**
     * Builds a new queue and request on every tap, so repeated taps send repeated POSTs.
     */
    private static final void onUpdateClick(AgentDetail activity, View view) {
        if (!activity.hasInternet) {
            activity.alertHelper.showInfoDialog("Info", "You do not have internet access!");
        } else {
            activity.progressDialog.setMessage("Loading, please wait..");
            activity.progressDialog.show();
            activity.requestQueue = Volley.newRequestQueue(activity);
            JSONObject json = new JSONObject();
            activity.requestQueue.add(activity.createSyncRequest(json));
        }
    }

    /**
     * Opens the AgentGPS screen on top of this one.
     */
    private static final void openGps(AgentDetail activity, View view) {
        activity.startActivity(new Intent(activity, AgentGPS.class));
    }
}
