/*
 * Lets an agent capture the device location and send it to a server as a "lat,long" string with
 * the session token. onCreate wires everything only when a location permission is granted and a
 * location provider is on: it starts GPS updates, and each fix is saved to the session preferences
 * and written into the text field. Submit reads that field, checks it with isValidCoordinates,
 * updates the stored agent row and posts it through GpsCoordinatesRequest, showing the server's
 * messages or returning to MainActivity. Permission grants and returns from the location settings
 * call recreate(), so onCreate runs again and re-checks from the start.
 */
package com.valtavik.kyazanga.ui.agent

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.ui.MainActivity
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.NetworkUtils
import com.valtavik.kyazanga.utils.SessionPreferences
import org.json.JSONException
import org.json.JSONObject

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
class AgentGPS : AppCompatActivity() {


    /**
     * Set only in onCreate's granted branch. The !! uses in checkLocationEnabled,
     * isLocationProviderEnabled and onCaptureClicked are reached only after that assignment,
     * because the click listeners are attached in the same branch.
     */
    private var locationManager: LocationManager? = null

    private var captureButton: Button? = null
    /**
     * submitCoordinates sends the text this field holds, which the location listener fills as
     * "lat,long"; latitude and longitude themselves are not read on submit.
     */
    private var coordinatesField: EditText? = null
    private var database: AppDatabase? = null

    /**
     * Stay 0.0 until the first fix reaches onLocationChanged.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * The getter is public so GpsCoordinatesRequest can read the token through its AgentGPS
     * reference. It is set in onCreate before any request can be built.
     */
    var sessionManager: SessionPreferences? = null
        private set

    private var progressDialog: ProgressDialog? = null
    private var networkUtils: NetworkUtils? = null
    /**
     * Sampled once in onCreate. onSubmitClicked uses this snapshot, so a network change is only
     * seen when the screen is created again.
     */
    private var hasInternet: Boolean = false
    private var dialogHelper: AlertHelper? = null

    // Posts the coordinates with the session token
    class GpsCoordinatesRequest(
        body: JSONObject,
        private val gps: AgentGPS,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonObjectRequest(
        Request.Method.POST,
        "https://app.example/endpoint/agent/gps/",
        body, listener, errorListener
    ) {

        /**
         * Builds a new map on each call. The Authorization value is "Token " followed by the
         * stored "token" preference, so a stored value abc123 gives "Token abc123".
         */
        override fun getHeaders(): Map<String, String> {
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["Authorization"] = "Token ${gps.sessionManager!!.getStringPref("token")}"
            return headers
        }
    }

    /**
     * A single enabled provider, GPS or network, is enough for true, while the updates themselves
     * are requested from the GPS provider.
     */
    private fun checkLocationEnabled(): Boolean {
        if (!isLocationProviderEnabled()) {
            showLocationSettingsDialog()
        }
        // The settings dialog does not block, so this reflects the state at call time. In onCreate
        // a false result leaves both buttons without listeners until the screen starts again on
        // the return from the settings.
        return isLocationProviderEnabled()
    }

    private fun isLocationProviderEnabled(): Boolean {
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }


    /**
     * Returns without a message when neither location permission is granted. Otherwise it
     * registers the listener with the GPS provider again: at most one update per 1000 ms and per
     * 10 m of movement.
     */
    private fun onCaptureClicked(gps: AgentGPS, view: View) {

        if (gps.checkSelfPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED &&
            gps.checkSelfPermission(
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        try {
            // Any exception from the request, such as a missing GPS provider, ends in a toast
            // instead of a crash.
            locationManager!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 10F,
                locationListener
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(
                gps, "Device GPS has failed",
                Toast.LENGTH_LONG
            ).show()

        }
    }

    private val TAG = AgentGPS::class.java.simpleName
    /**
     * Built when the activity is constructed, so onCreate, onCaptureClicked and onDestroy all use
     * this one instance. The fields are written first, and the preference and the field are
     * updated on the UI thread. A fix at 0.3476, 32.5825 stores and shows "0.3476,32.5825", the
     * same comma form that isValidCoordinates splits.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            longitude = location.longitude
            latitude = location.latitude
            Log.e(TAG, "GPS Provider update " + latitude + "," + longitude)

            runOnUiThread {
                Log.e(TAG, "----- GPS Provider update " + latitude + "," + longitude)
                sessionManager?.saveGpsCoordinates("$latitude,$longitude")
                coordinatesField?.setText(latitude.toString() + "," + longitude.toString())
            }
        }

        // Provider changes are ignored here; whether a provider is on is checked only when
        // onCreate runs.
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }




    /**
     * Uses the connectivity state from onCreate, not the current one.
     */
    private fun onSubmitClicked(gps: AgentGPS, view: View) {
        if (gps.hasInternet) {
            gps.submitCoordinates()
        } else {
            gps.dialogHelper!!.showAlert(
                "Info",
                "You Do not have internet access!"
            )
        }
    }

    /**
     * Has three outcomes. Empty text asks the user to wait, invalid text shows an error, and valid
     * text is saved locally and then posted. The local row is updated before the request, whatever
     * the server answers.
     */
    private fun submitCoordinates() {

        val value = coordinatesField?.text.toString()

        Log.e(TAG, "User Id " + sessionManager?.getIntPref("id").toString())

        if (TextUtils.isEmpty(value)) {
            dialogHelper!!.showAlert("Error", "Please wait for the GPS to be captured")
        } else if (isValidCoordinates(value)) {
            // The stored agent row for the session "id", where there is one, takes the value.
            val record = this.database!!.agentDao().findById(sessionManager?.getIntPref("id"))
            record?.setGpsCoordinates(value)
            if (record != null) this.database?.agentDao()?.update(record)


            // The body is {"gps_coordinates": "<lat>,<long>"}, with the pair sent as one string.
            val profile = JSONObject()
            try {
                profile.put("gps_coordinates", value)
                Log.v(TAG, "JSON POST$profile")

                // Each submission creates its own request queue.
                val queue = Volley.newRequestQueue(this)
                queue.add(createRequest(profile))
            } catch (e: JSONException) {
                e.printStackTrace()
                dialogHelper!!.showAlert("Error", "Request Failed.")
            }

        } else {
            dialogHelper!!.showAlert("Error", "Coordinates provided are invalid")
        }
    }

    /**
     * Shows the progress dialog before the request is built. The success path dismisses it after
     * its try/catch, so a JSONException still closes it, and the error path dismisses it first.
     */
    private fun createRequest(body: JSONObject): JsonObjectRequest{

        progressDialog!!.setMessage("Please Wait...")
        progressDialog!!.show()


        var request = GpsCoordinatesRequest(
            body,
            this,
            Response.Listener { response ->
                try {
                    Log.v(TAG, "Response: $response")
                    // With a "status" key, OK shows the server's "response" text and goes to
                    // MainActivity. ERROR shows that text in an alert. Any other status value only
                    // closes the progress dialog. Without a "status" key, every key is treated as
                    // a field error.
                    if (response.has("status")) {
                        val status = response.getString("status")
                        if (status == "OK") {
                            Toast.makeText(
                                this, response.getString("response"),
                                Toast.LENGTH_LONG
                            ).show()
                            val main = Intent(this, MainActivity::class.java)
                            // CLEAR_TOP returns to an existing MainActivity instance if one is
                            // on the back stack, and finish() removes this screen.
                            main.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(main)
                            finish()
                        }
                        // This check is separate from the OK branch; after OK, status cannot also
                        // be ERROR.
                        if (status == "ERROR" && dialogHelper != null) {
                            dialogHelper!!.showAlert("Error", response.getString("response"))
                        }
                    } else {
                        // Collect the field errors, trimming the wrapping characters of each value
                        val keys = response.keys()
                        val messages = StringBuffer()
                        while (keys.hasNext()) {
                            val key = keys.next().toString()
                            try {
                                // A value without both wrappers passes through unchanged, so
                                // {"detail": "Invalid token"} adds the line Invalid token.
                                val msg = response[key].toString()
                                // Drops the wrapping [" "] of a field value, so the array text
                                // ["This field is required."] becomes This field is required.
                                // Each message goes on its own line.
                                val formatmsg = msg.removeSurrounding("[\"", "\"]")
                                messages.append(formatmsg).append("\r\n")
                                Log.v(TAG, formatmsg)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        if (dialogHelper != null) {
                            dialogHelper!!.showAlert("Error", messages.toString())
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                progressDialog!!.dismiss()
            },
            Response.ErrorListener { error ->
                progressDialog!!.dismiss()
                // Any Volley error, such as a timeout, no connection or a non-2xx reply, ends here
                // with a short generic toast.
                Log.v(TAG, "$error")
                Toast.makeText(
                    this,
                    "Sorry, there seem to be a problem. Try again later",
                    Toast.LENGTH_SHORT
                ).show()
            }
        )
        System.out.print(request)
        return request
    }

    /**
     * Location Settings opens the system screen with gpsRequestCode, so onActivityResult recreates
     * this screen on return. Cancel only closes the dialog and leaves the buttons without
     * listeners.
     */
    private fun showLocationSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
            .setPositiveButton(
                "Location Settings"
            ) { _, _ ->
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(myIntent, gpsRequestCode)
            }
            .setNegativeButton(
                "Cancel",
            ) { _, _ ->

            }
        builder.show()
    }

    /**
     * Both bounds are inclusive: 90.0 passes and 90.0001 fails. The same holds for ±180.0 in
     * isValidLongitude.
     */
    fun isValidLatitude(lat: Double): Boolean {
        return lat in -90.0..90.0
    }
    fun isValidLongitude(longi: Double): Boolean {
        return longi in -180.0..180.0
    }

    /**
     * The text must split on commas into exactly two numbers in range. For example, "0.35,32.58"
     * gives true. "95,10" fails the latitude range, "1,2,3" has three parts, and "abc,1" throws
     * NumberFormatException, so each gives false.
     */
    fun isValidCoordinates(gpsString: String): Boolean {
        var state = false

        val gpsSplit = gpsString.split(",")
        Log.e(TAG, gpsSplit.size.toString() + " the size")
        if (gpsSplit.size == 2) {
            try {
                val lat: Double = gpsSplit.get(0).toDouble()
                val longi: Double = gpsSplit.get(1).toDouble()
                Log.e(TAG, "Exception Caught when validating lat long $lat===$longi")
                state = isValidLatitude(lat) && isValidLongitude(longi)
            } catch (e: NumberFormatException) {
                state = false
            }
        } else {
            state = false
        }
        return state
    }

    
    


    /**
     * Choosing NO lets the dialog close on its own; nothing is requested, and the screen stays
     * without GPS updates or button listeners.
     */
    private fun dismissPermissionDialog(
        dialogInterface: DialogInterface,
        id: Int
    ) {

    }

    /**
     * Opens this app's details page in the system settings through a package: URI. It is started
     * without a request code, so onActivityResult does not react to the return from it.
     */
    private fun openAppSettings(
        gps: AgentGPS,
        dialogInterface: DialogInterface,
        id: Int
    ) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts(
            "package",
            gps.packageName, null
        )
        intent.data = uri
        startActivity(intent)
    }

    /**
     * The views, session, database, network state, progress dialog and alert helper are set up
     * before the permission branch, because the listeners and request callbacks rely on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_gps)
        captureButton = findViewById(R.id.btnGPS)

        coordinatesField = findViewById(R.id.edtGPS)
        val submitButton = findViewById<Button>(R.id.btnSaveGPS)

        sessionManager = SessionPreferences(this)
        database = AppDatabase.getInstance(this)
        networkUtils = NetworkUtils()
        hasInternet = NetworkUtils.isNetworkAvailable(this)

        progressDialog = ProgressDialog(this)

        dialogHelper = AlertHelper(this, this)


        // This branch runs only when both fine and coarse location are denied; either one granted
        // leads to the else branch.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            println("This is a permissions thing")
            // When the system asks for a rationale for both permissions, a dialog offers the app
            // settings page. Otherwise the system prompt is shown, and a grant reaches
            // onRequestPermissionsResult, which recreates the screen.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) &&
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle("Location Permission")
                alertDialogBuilder.setMessage("You need to enable the Location Permissions for this application to be able to use the GPS.");
                alertDialogBuilder.setPositiveButton(
                    "YES"
                ) { dialogInterface, id ->
                    openAppSettings(this, dialogInterface, id = id)
                }
                alertDialogBuilder.setNegativeButton(
                    "NO"
                ) { dialogInterface, id ->
                    dismissPermissionDialog(dialogInterface, id = id)
                }

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    permissionRequestCode
                )
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    rationaleRequestCode
                )
            }
        }else{
            // Permission is held here, so the LocationManager is fetched and the listener can be
            // registered.
            locationManager = this
                .getSystemService(LOCATION_SERVICE) as LocationManager

            // Updates start and the buttons get listeners only when a provider is on; otherwise
            // the settings dialog decides what happens next.
            if (checkLocationEnabled()) {
                try {
                    // Uses the same limits as onCaptureClicked: 1000 ms and 10 m.
                    locationManager!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000,
                        10F,
                        locationListener
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(
                        this, "Device GPS has failed",
                        Toast.LENGTH_LONG
                    ).show()

                }


                // Both handlers receive this activity as their gps argument.
                captureButton!!.setOnClickListener { view ->
                    onCaptureClicked(this, view)
                }
                submitButton.setOnClickListener { view ->
                    onSubmitClicked(this, view)
                }
            }
        }
    }

    /**
     * Only the first result is checked, whatever the request code. A denial leaves the screen as
     * it is, without listeners.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once granted, onCreate runs again and takes its granted branch: GPS updates and the buttons
        if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            recreate()
        }
    }

    /**
     * Any result code, cancel included, brings the recheck, since only the request code is
     * compared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the location settings: onCreate runs again and checks the location anew
        if (requestCode == gpsRequestCode) {
            recreate()
        }
    }

    override fun onDestroy() {
        // The listener holds this screen: its updates stop with it
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }


    /**
     * Codes 11 and 21 go with the permission prompts and are not told apart on return. Code 1
     * marks the location settings screen and is matched in onActivityResult.
     */
    private val permissionRequestCode = 11
    private val rationaleRequestCode = 21
    private val gpsRequestCode = 1

}
