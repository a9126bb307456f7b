/*
 * Builds an attendance list of members for a training session and posts it, with a GPS fix, to the
 * training create endpoint. Members reach the list in three ways: from the coop_members JSON extra
 * at start, from a card read through the kernel service whose result starts a background POST per
 * id, or from a phone-number search sent through the Volley queue. Each way maps the same JSON
 * keys onto Buyer and alerts instead of adding when that member_id is already in members, the list
 * memberAdapter was built over. Saving merges the training_session extra with the cooperative id,
 * the listed member_ids and the latest bestLatitude and bestLongitude, and returns to
 * MainTrainingActivity when the server answers OK.
 */
package com.valtavik.kyazanga.ui.training

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.card.RegistrationStatusData
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.adapters.MemberAdapter
import com.valtavik.kyazanga.adapters.PhoneAdapter
import com.valtavik.kyazanga.models.Buyer
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.SessionPreferences
import com.valtavik.kyazanga.utils.CompassKernelUIController.BaseActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Extends BaseActivity, which supplies connectKernelService and getKernelService, used here for
 * card reads.
 */
class AttendanceActivityKTL : BaseActivity() {
    /**
     * Built over members in onCreate. Every source of new members adds through it, and
     * saveAttendance reads the member_ids back from it by index.
     */
    lateinit var memberAdapter: MemberAdapter
    private lateinit var searchButton: Button
    private lateinit var openListButton: Button
    private lateinit var queryEditText: EditText
    private lateinit var memberListView: ListView
    private lateinit var progressDialog: ProgressDialog
    private lateinit var phoneAdapter: PhoneAdapter
    /**
     * Backing list for memberAdapter. isMemberListed scans it for duplicates, and removeMemberAt
     * deletes from it by list position.
     */
    private lateinit var members: ArrayList<Buyer>

    /**
     * Raw JSON object text from the training_session extra. It is parsed only in saveAttendance as
     * the base of the request body, so malformed text ends in a JSONException there and nothing is
     * sent.
     */
    private var trainingSession: String? = null
    /**
     * JSON array text from the coop_members extra, loaded once in onCreate and only when present.
     */
    private var coopMembers: String? = null
    /**
     * Read from session preferences in onCreate and sent as cooperative both in each per-id member
     * POST and in the training body.
     */
    private var coopId: String? = null

    private lateinit var requestQueue: RequestQueue
    private lateinit var preferenceStore: SessionPreferences
    /**
     * Nullable, so the card-read lookup uses safe calls. When it is null the lookup yields no
     * buyer, and fetchMembers receives an empty list.
     */
    private var database: AppDatabase? = null

    var gpsLongitude: Double = 0.0
    var gpsLatitude: Double = 0.0
    var networkLongitude: Double = 0.0
    var networkLatitude: Double = 0.0
    /**
     * bestLatitude and bestLongitude are written by bestProviderLocationListener. They stay 0.0
     * until its first fix, so saving before a fix sends gps_location "0.0,0.0".
     */
    var bestLongitude: Double = 0.0
    var bestLatitude: Double = 0.0
    /**
     * Counts finished background fetches in the current fetchMembers batch. It is reset to 0 when
     * a batch starts and compared with the batch size to decide when loadingDialog closes.
     */
    var completedCount = 0
    /**
     * Recreated on every fetchMembers call. onPostExecute dismisses whichever instance this field
     * holds at that moment.
     */
    lateinit var loadingDialog: ProgressDialog

    private lateinit var phoneNumberView: AutoCompleteTextView
    lateinit var dialogHelper: AlertHelper
    private lateinit var locationManager: LocationManager

    /**
     * Registered as a property initializer so that it exists before the activity starts, as the
     * activity result API requires. Every result from the kernel registration screen goes to
     * onRegistrationResult.
     */
    private val registrationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onRegistrationResult(result)
    }

    /**
     * Copies each fix into gpsLongitude and gpsLatitude, then shows a toast on the UI thread.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {

        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onLocationChanged(location: Location) {
            gpsLongitude = location.longitude
            gpsLatitude = location.latitude
            runOnUiThread {
                Toast.makeText(this@AttendanceActivityKTL, "Best Provider update", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Copies each fix into networkLongitude and networkLatitude, then shows a toast on the UI
     * thread.
     */
    private val networkProviderLocationListener: LocationListener = object : LocationListener {
        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onLocationChanged(location: Location) {
            networkLongitude = location.longitude
            networkLatitude = location.latitude
            runOnUiThread {
                Toast.makeText(this@AttendanceActivityKTL, "Network Provider update", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * The listener that onCreate registers for GPS_PROVIDER and onDestroy removes. Each fix
     * overwrites the coordinates that saveAttendance sends.
     */
    private val bestProviderLocationListener: LocationListener = object : LocationListener{
        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {
        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onLocationChanged(location: Location) {
            bestLongitude = location.longitude
            bestLatitude = location.latitude
            runOnUiThread {
            }
        }

    }

    /**
     * The open-list, item-click and search listeners and the coop_members load are set up before
     * the permission and location checks, so they work either way. GPS updates are requested only
     * when permission is held and a provider is on.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // get a reference to the widgets
        searchButton = findViewById(R.id.buttonSearch)
        openListButton = findViewById(R.id.idOpenList)
        queryEditText = findViewById(R.id.editTextQuery)
        memberListView = findViewById(R.id.listViewMember)
        phoneNumberView = findViewById(R.id.acPhoneNumber)
        // Supplies the drop-down entries for the phone-number field whose text onSearchClicked
        // sends.
        phoneAdapter = PhoneAdapter(this, android.R.layout.simple_dropdown_item_1line)
        phoneNumberView.setAdapter(phoneAdapter)
        dialogHelper = AlertHelper(this)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        requestQueue = Volley.newRequestQueue(this)
        preferenceStore = SessionPreferences(this)
        progressDialog = ProgressDialog(this)

        // Either extra may be absent. trainingSession is parsed only on save, and coopMembers is
        // loaded only when it is non-null.
        trainingSession = intent.getStringExtra("training_session")
        coopMembers = intent.getStringExtra("coop_members")
        // Starts the kernel connection as the screen opens. The callback only logs whether it
        // connected.
        this.connectKernelService("YOUR_APP_GUID_2", KernelConnectionCallback::onKernelConnected)
        Log.v(TAG, "KTL MEMBERS $coopMembers")
        coopId = preferenceStore.getStringPref("coop_id")

        database = AppDatabase.getInstance(this)

        // Must exist before memberAdapter is built over it and before loadMembers checks it for
        // duplicates.
        members = ArrayList<Buyer>()

        memberAdapter = MemberAdapter(this, members)

        memberListView.adapter = memberAdapter

        // Runs after the adapter is attached, so loadMembers can add straight to memberAdapter.
        if (coopMembers != null)
            loadMembers(coopMembers!!)

        openListButton.setOnClickListener { view ->
            onOpenListClicked(view)
        }

        memberListView.setOnItemClickListener { adapterView, view, position, id ->
            onMemberItemClick(
                adapterView,
                view,
                position,
                id
            )
        }

        searchButton.setOnClickListener { view ->
            onSearchClicked(view)
        }

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            println("This is a permissions thing")

            // The settings dialog appears only when a rationale is due for both fine and coarse
            // location. In every other case the runtime permission request is made instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle("Location Permission")
                dialogBuilder.setMessage("You need to enable the Location Permissions for this application to be able to use the GPS.")
                dialogBuilder.setPositiveButton("YES"){ dialog, which ->
                    val intent = Intent()
                    // Opens this app's details screen in system settings, identified by a package:
                    // URI built from packageName.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                dialogBuilder.setNegativeButton("NO") { dialog, which ->
                    // The permission has been denied so we fail gracefully.
                }
                val dialog: AlertDialog = dialogBuilder.create()
                dialog.show()
            } else {

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 11)
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 21)

            }
            // After asking, onCreate stops here, so GPS updates are not requested in this run.
            return
        }

        // Check and Ask user to switch on Location
        if (!checkLocationReady()) {
            return
        }
        // Requests GPS fixes with a 120000 ms (two-minute) minimum interval and a 10 m minimum
        // distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000, 10.0f, bestProviderLocationListener)

    }

    override fun onDestroy() {
        // Stops the GPS updates registered in onCreate before teardown, so the listener no longer
        // writes to this instance.
        locationManager.removeUpdates(bestProviderLocationListener)
        super.onDestroy()
    }

    /**
     * Handles the kernel registration screen's result. On RESULT_OK it reads a
     * RegistrationStatusData from the "data" extra and picks a branch from the offered auth types.
     * Only the biometric branch goes on to fetch members.
     */
    private fun onRegistrationResult(result: ActivityResult) {

        if (result.resultCode == Activity.RESULT_OK) {
            // The non-null cast throws if the extra is missing or holds another type.
            val data = result.data?.extras?.get("data") as RegistrationStatusData
            if (!data.isRegisteredInProgram)
            {
                Log.e(TAG, "User not registered in program. Register user first.")
            }
            else
            {
                // The branches are tested in order. A card offering both BIO and PASSCODE takes
                // the biometric path, and the card-write alert applies only when CARD_PRESENT is
                // set and PASSCODE is not.
                if (data.authMethods.authType.contains(AuthenticationType.BIO))
                {
                    Log.d(TAG, "User has biometric authentication. Authenticating via biometrics RID: " + data.rId)
                    val dao = database?.productDao()
                    // The card's rId is looked up locally, and that buyer's tags value becomes the
                    // path segment for the member list call; an rId not stored locally fetches nothing.
                    val buyer = dao?.findByRId(data.rId)
                    Log.d(TAG, "User: " + buyer)

                    val coopMembers: java.util.ArrayList<String> = ArrayList()
                    if (buyer != null) coopMembers.add(buyer.tags)
                    fetchMembers(coopMembers)
                } else if (!data.authMethods.authType.contains(AuthenticationType.PASSCODE) && data.authMethods.authType.contains(AuthenticationType.CARD_PRESENT)) {
                    // CARD Write
                    Log.e(TAG, "CardWrite function was incomplete. Contact the admin")
                    dialogHelper.showAlert("Error", "CardWrite function was incomplete. Contact the admin")

                } else if (data.authMethods.authType.contains(AuthenticationType.PASSCODE)) {
                    // The passcode branch only logs. The list is left unchanged.
                    Log.d(TAG, "User has passcode authentication. Authenticating using passcode: RID: " + data.rId)

                }
            }

        } else {
            // Missing extras fall back to code 0 and an empty message, so the alert still shows.
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorDescription = result.data?.extras?.getString("error_msg") ?: ""
            Log.e(TAG, "Error calling Kernel API. Code: $errorCode Message: $errorDescription")
            dialogHelper.showAlert("Error", "Error calling Kernel API. Code: $errorCode Message: $errorDescription")
        }
    }

    /**
     * Parses the coop_members text into Buyer rows. first_name goes to district, surname to
     * displayName, member_id to village, phone_number to county and id to name. Any missing key or
     * bad JSON throws at that entry, which ends the loop but keeps the rows already added.
     */
    private fun loadMembers(coopMembers: String) {
        val jsMembers: JSONArray
        try {
            jsMembers = JSONArray(coopMembers)
            val currentSchedules: java.util.ArrayList<String> = ArrayList()
            val memberCount = jsMembers.length()
            for (i in 0 until memberCount) {
                val member = Buyer()
                val curMember = jsMembers.getJSONObject(i)
                member.district = curMember.getString("first_name")
                member.displayName = curMember.getString("surname")
                member.village = curMember.getString("member_id")
                member.county = curMember.getString("phone_number")
                member.name = curMember.getString("id")

                val memberId = curMember.getString("member_id")
                if(!isMemberListed(memberId))
                {
                    memberAdapter.add(member)
                }else{
                    dialogHelper.showAlert("Duplicate!", "The Member " + curMember.getString("first_name") + " is already on the list.")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Method to check whether GPS or network location is enabled
    private fun isLocationEnabled(): Boolean {
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * Each Open List tap starts a new card read.
     */
    private fun onOpenListClicked(view: View) {
        readCard()
    }

    /**
     * Runs one background POST per id, with the id as the last path segment of the member list
     * URL, and parses each JSON array reply into the list on the UI thread. With an empty list no
     * task runs and the dialog is never shown. For example, with ids "7" and "9" two requests go
     * to .../member/list/7/ and .../member/list/9/.
     */
    private fun fetchMembers(allMembers: java.util.ArrayList<String>) {
        val allMem: java.util.ArrayList<String> = allMembers

        // Display loading dialog
        loadingDialog = ProgressDialog(this)
        loadingDialog.setMessage("Loading, please wait..")
        loadingDialog.setCancelable(false)

        // Reset before any task starts, so the count refers to this batch.
        completedCount = 0

        for (i in allMem.indices) {
            // Captured per task, so each onPostExecute compares against the size of its own batch.
            val count: Int = allMem.size

            loadingDialog.show()
            val id = allMem[i]

            println(("Id is $id"))
            // doInBackground runs off the UI thread and onPostExecute runs on it. For that reason
            // the adapter and dialog are touched only in onPostExecute.
            object: AsyncTask<String?, String?, String?>() {
                override fun doInBackground(vararg params: String?): String? {
                    var retString: String? = null
                    var urlConnection: HttpURLConnection? = null
                    var reader: BufferedReader? = null
                    // params[0] is the id passed to execute below.
                    val httpUrl = "https://backend.example/endpoint/member/list/" + params[0] + "/"
                    val postRequest = JSONObject()
                    try {
                        // coopId may be null. JSONObject.put with a null value removes the key, so
                        // the body is then sent as {}.
                        postRequest.put("cooperative", coopId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        val url = URL(httpUrl)
                        urlConnection = url.openConnection() as HttpURLConnection
                        urlConnection.doOutput = true
                        urlConnection.setRequestMethod("POST")
                        urlConnection.setRequestProperty("Content-Type", "application/json")
                        urlConnection.setRequestProperty("Accept", "application/json")
                        // The token is read from session preferences on the background thread at
                        // send time.
                        val authorization = "Token " + preferenceStore.getStringPref("token")
                        urlConnection.setRequestProperty("Authorization", authorization)
                        val os: OutputStream = urlConnection.getOutputStream()
                        val writer: Writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                        writer.write(postRequest.toString())
                        writer.flush()
                        // getInputStream throws an IOException for an HTTP error status. The catch
                        // then leaves retString null, and onPostExecute drops that reply.
                        val inputStream: InputStream? = urlConnection.getInputStream()
                        // Append server response in string
                        val sb = StringBuffer()
                        if (inputStream == null) {
                            return null
                        }
                        reader = BufferedReader(InputStreamReader(inputStream))
                        var inputLine = reader.readLine()
                        while (inputLine != null) {
                            sb.append(
                                    """
								$inputLine
								
								"""
                                            .trimIndent()
                            )
                            inputLine = reader.readLine()
                        }
                        // An empty body is treated like a failed call. null is returned, which
                        // onPostExecute counts and then ignores.
                        if (sb.length == 0) {
                            return null
                        }
                        retString = sb.toString()
                        Log.i(TAG, retString)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // Runs on success, on failure and on the early returns alike, releasing
                        // the connection and reader.
                        urlConnection?.disconnect()
                        try {
                            reader?.close()
                        } catch (e: IOException) {
                            Log.e(TAG, "Error closing stream", e)
                        }
                    }
                    return retString
                }

                // Counts every finished task, including failed ones, before looking at the data.
                // This way the dialog closes even when the last reply is null. With three ids, the
                // dialog closes when the third reply arrives, whatever the order.
                override fun onPostExecute(apiData: String?) {
                    // This is executed on UI thread.
                    completedCount += 1
                    if (completedCount == count) {
                        loadingDialog.dismiss()
                    }
                    Log.v(TAG, "Get Farmer $apiData")
                    if (apiData == null) {
                        return
                    }
                    val buyerData: JSONArray
                    try {
                        buyerData = JSONArray(apiData)
                        val currentBuyer: java.util.ArrayList<String> = ArrayList()
                        val buyerCount = buyerData.length()
                        for (i in 0 until buyerCount) {
                            val buyer = Buyer()
                            val curBuyer = buyerData.getJSONObject(i)
                            buyer.district =curBuyer.getString("first_name")
                            buyer.displayName =curBuyer.getString("surname")
                            buyer.village =curBuyer.getString("member_id")
                            buyer.county =curBuyer.getString("phone_number")
                            buyer.name =curBuyer.getString("id")

                            val memberId = curBuyer.getString("member_id")
                            // Goes through the companion to isMemberListed, so the duplicate check
                            // reads members on the UI thread.
                            if(!isMemberAdded(memberId))
                            {
                                memberAdapter.add(buyer)
                            }else{
                                dialogHelper.showAlert("Duplicate!", "The Member " + curBuyer.getString("first_name") + " is already on the list.")

                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

            }.execute(id)
        }
    }

    /**
     * Delegates through the companion to the private isMemberListed check.
     */
    private fun isMemberAdded(memberId: String?): Boolean {
        return AttendanceActivityKTL.Companion.isMemberAdded(this, memberId)
    }


    /**
     * Asks for confirmation before removing. Cancel closes the dialog and leaves the list as it
     * is; Ok removes the tapped row at the same position.
     */
    private fun onMemberItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete?")
        // position indexes the members list, and the message uses the first name stored in
        // district and the phone number stored in county.
        val displayStr = members[position].district + " " + members[position].county

        builder.setMessage("Are you sure you want to delete $displayStr")
        builder.setNegativeButton("Cancel", null)
        builder.setPositiveButton(
            "Ok"
        ) { dialog, which -> removeMemberAt(position, dialog, which) }
        builder.show()
    }

    /**
     * Removes the entry from members directly. notifyDataSetChanged then redraws memberAdapter,
     * which was built over that list.
     */
    private fun removeMemberAt(position: Int, dialog: DialogInterface, which: Int) {

        members.removeAt(position)
        memberAdapter.notifyDataSetChanged()

    }

    /**
     * The raw field text becomes a URL path segment. For example, "12345" requests
     * .../member/list/12345/.
     */
    private fun onSearchClicked(view: View) {
        val query = phoneNumberView.getText().toString()
        val searchRequest = buildMemberSearchRequest(query)
        requestQueue.add(searchRequest)
    }

    // Starts reading the member's card through the Compass kernel
    private fun readCard() {
        Toast.makeText(this, "Read card initiated.", Toast.LENGTH_SHORT).show()
        // Any exception while getting the kernel intent or launching it shows the generic error
        // dialog rather than propagating.
        try {
               openRegistrationAPI()
        } catch (e: Exception) {
            dialogHelper.showErrorDialog()
        }

    }

    /**
     * getKernelService can return null. In that case the intent is null and launch receives null.
     */
    private fun openRegistrationAPI() {
        val kernelConsumer = this.getKernelService()
        val intent =
            kernelConsumer?.getRegistrationDataActivityIntent("YOUR_APP_GUID_1", "YOUR_APP_GUID_2")
        registrationLauncher.launch(intent)
    }

    /**
     * Shows progressDialog before building the request. Both listeners dismiss it: onTrainingError
     * right away, and onTrainingResponse after parsing. The !! on response and on error throws if
     * Volley delivers null.
     */
    private fun createTrainingRequest(request: JSONObject): JsonObjectRequest {

        //Start a progress dialog to inform user of progress
        progressDialog.setMessage("Please Wait...")
        progressDialog.show()
        val listener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject? ->

            onTrainingResponse(
                response!!
            )
        }
        val errorResponse: Response.ErrorListener = Response.ErrorListener { error: VolleyError? ->

            onTrainingError(
                error!!
            )
        }
        // The activity is passed in so that the request can read the session token when its
        // headers are built.
        val trainingRequest: JsonObjectRequest = TrainingCreateRequest(
            request,
            this,
            listener,
            errorResponse
        )
        print(trainingRequest)
        return  trainingRequest
    }

    /**
     * Closes the progress dialog shown by createTrainingRequest and shows a generic retry toast.
     * The error itself is only logged.
     */
    private fun onTrainingError(error: VolleyError) {
        progressDialog.dismiss()
        Log.v(TAG, "" + error)
        Toast.makeText(
            this,
            "Sorry, there seem to be a problem. Try again later",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Handles three reply shapes. Status OK toasts the response text and returns to
     * MainTrainingActivity. Status ERROR shows that text in an alert. A reply with no status key
     * is read as field errors, one message per key. Any other status value shows nothing, but the
     * dialog is still dismissed.
     */
    private fun onTrainingResponse(response: JSONObject) {
        try {
            Log.v(TAG, "Response: $response")
            if (response.has("status")) {
                val responseStatus = response.getString("status")
                if (responseStatus == "OK") {
                    Toast.makeText(
                        this,
                        response.getString("response"),
                        Toast.LENGTH_LONG
                    ).show()
                    // Back to main activity
                    val intent = Intent(this, MainTrainingActivity::class.java)
                    // With CLEAR_TOP, an existing MainTrainingActivity instance in the task has
                    // the activities above it closed. finish also closes this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
                if (responseStatus == "ERROR") {
                    dialogHelper.showAlert("Error", response.getString("response"))
                }
            } else {
                val keySet = response.keys()
                val allErrorMessages = StringBuffer()
                val keyIterator: Iterator<*> = keySet.iterator()
                while (keyIterator.hasNext()) {
                    val keyName = keyIterator.next() as String?
                    try {
                        // loop to get the dynamic key
                        var value = response.get(keyName!!).toString()

                        //Remove unwanted characters in the string
                        value = value.substring(2, value.length - 2)
                        allErrorMessages.append(value)
                        allErrorMessages.append("\r\n")

                        // Cut by two more characters at each end and used only for the log line.
                        val errors = value.substring(2, value.length - 2)
                        Log.v(TAG, "" + errors)
                    } catch (error: JSONException) {
                        error.printStackTrace()
                    }
                }
                // Messages from all keys appear in a single alert, each followed by CRLF.
                dialogHelper.showAlert("Error", allErrorMessages.toString())
            }
        } catch (error: JSONException) {
            error.printStackTrace()
        }
        // Reached after every branch, including a JSONException from the status or response
        // lookups.
        progressDialog.dismiss()
    }

    /**
     * Collects the member_id, stored in village, of every adapter row. An empty list shows an
     * alert and sends nothing. Otherwise the training_session JSON gains cooperative, member and
     * gps_location and is queued through createTrainingRequest.
     */
    private fun saveAttendance() {
        val memberArray = arrayOfNulls<String>(memberAdapter.count)
        val currentMembers: java.util.ArrayList<String> = ArrayList<String>()

        for (i in 0 until memberAdapter.count) {
            // The !! throws if the adapter returns a null item.
            currentMembers.add(memberAdapter.getItem(i)!!.village)
        }

        if (currentMembers.size == 0) {
            dialogHelper.showAlert(
                "Error",
                "Member list is Empty. Please make sure to select atleast one Member"
            )
            return
        }

        try {
            val jsonData = JSONObject(trainingSession)
            // A null coopId removes the cooperative key, because JSONObject.put drops a null
            // value.
            jsonData.put("cooperative", coopId)
            jsonData.put("member", JSONArray(currentMembers))
            // Latitude first, joined by a comma. For example, 1.5 and 2.25 give "1.5,2.25".
            jsonData.put("gps_location", bestLatitude.toString() + "," + bestLongitude.toString())
            Log.v(TAG, "" + jsonData)
            requestQueue.add(createTrainingRequest(jsonData))

        } catch (error: JSONException) {
            error.printStackTrace()
        }
    }

    private fun askToEnableLocation() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " + "use this app")
            .setPositiveButton("Location Settings") { dialog, which ->
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(myIntent)
            }
            .setNegativeButton("Cancel") { dialog, which -> }
        alertDialog.show()
    }

    // Builds the member search request with the session token headers
    private fun buildMemberSearchRequest(query: String): JsonArrayRequest {
        val httpUrl = "https://backend.example/endpoint/member/list/$query/"
        val listener: Response.Listener<JSONArray> = Response.Listener { response: JSONArray? ->
            onMembersLoaded(
                response!!
            )
        }
        val errorResponse: Response.ErrorListener = Response.ErrorListener { error: VolleyError? ->
            onMembersError(
                error!!
            )
        }
        // Sent as a POST with no body, since jsonRequest is null. The token is read each time
        // Volley asks for the headers.
        return object : JsonArrayRequest(Request.Method.POST, httpUrl, null, listener, errorResponse) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                val authorization = "Token " + preferenceStore.getStringPref("token")
                headers["Authorization"] = authorization
                return headers
            }
        }
    }

    /**
     * Applies the same field mapping and duplicate alert as loadMembers to a search reply. A
     * missing key stops the loop at that entry and keeps the rows already added.
     */
    private fun onMembersLoaded(response: JSONArray) {
        Log.v(TAG, response.toString())
        val jsMembers: JSONArray
        try {
            jsMembers = response
            val currentSchedules: java.util.ArrayList<String> = ArrayList()
            val memberCount = jsMembers.length()
            for (i in 0 until memberCount) {
                val member = Buyer()
                val curMember = jsMembers.getJSONObject(i)
                member.district = curMember.getString("first_name")
                member.displayName = curMember.getString("surname")
                member.village = curMember.getString("member_id")
                member.county = curMember.getString("phone_number")
                member.name = curMember.getString("id")
                val memId = curMember.getString("member_id")
                if (!isMemberAdded(memId)) {
                    memberAdapter.add(member)
                } else {
                    dialogHelper.showAlert("Duplicate!", "The Member " + curMember.getString("first_name") + " is already on the list.")

                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Any search failure, including an error status, ends here with a generic toast. The error is
     * only logged.
     */
    private fun onMembersError(error: VolleyError) {
        Log.v(TAG, "" + error)
        Toast.makeText(this, "Items not Available", Toast.LENGTH_SHORT).show()
    }

    // Method to check location
    private fun checkLocationReady(): Boolean {
        // Check and Ask user to switch on Location
        if (!isLocationEnabled())
            // The dialog does not block, so the check below returns the state from before the user
            // acts on it.
            askToEnableLocation()
        return isLocationEnabled()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.attendance_menu, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save sends the attendance, and the up arrow finishes the activity. Every item, handled
        // or not, returns true.
        when (item.itemId) {
            R.id.action_save -> saveAttendance()
            android.R.id.home -> finish()
        }
        return true
    }

    companion object {
        /**
         * Exposes the private duplicate check through an activity instance.
         */
        fun isMemberAdded(activity: AttendanceActivityKTL, memberId: String?): Boolean {
            return activity.isMemberListed(memberId)
        }

        /**
         * Lets TrainingCreateRequest read the token from this activity's session preferences.
         */
        fun getPreferenceStore(activity: AttendanceActivityKTL): SessionPreferences {
            return activity.preferenceStore
        }

        /**
         * Logs are tagged with AttendanceActivityKTL's simple name, shared with
         * KernelConnectionCallback.
         */
        val TAG: String = AttendanceActivityKTL::class.java.simpleName
    }

    // function to check duplicates
    private fun isMemberListed(memberId: String?): Boolean {
        // Compares memberId with each listed village using ==, which is string equality in Kotlin.
        // A null memberId matches only a null village, and an empty list returns false.
        for (i in members.indices) {
            val member: Buyer = members[i]
            val listedMemberId = member.village
            if (listedMemberId == memberId) {
                return true
            }
        }
        return false
    }
}
