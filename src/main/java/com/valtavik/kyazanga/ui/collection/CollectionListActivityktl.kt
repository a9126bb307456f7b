/*
 * Lists a cooperative's collection records and lets the user look up a member by card through a
 * kernel service. onCreate sets up the helpers and a progress dialog and connects to the kernel.
 * When a network is available it calls fetchCollections, whose background task posts the coop id
 * and passes the response text to displayCollections on the main thread, which parses it into
 * Member rows for the RecyclerView. The search menu item calls searchFarmer, which launches the
 * kernel's registration-data screen; resultLauncher receives its answer, looks up a local record
 * by rId and opens CollectionCreateActivity. alertHelper, sharedPrefs, coopId and recyclerView are
 * set in onCreate and later dereferenced with !!, so every later path relies on onCreate having
 * run first.
 */
package com.valtavik.kyazanga.ui.collection

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.card.RegistrationStatusData
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.adapters.CollectionAdapter
import com.valtavik.kyazanga.models.Member
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.DividerItemDecoration
import com.valtavik.kyazanga.utils.NetworkUtils
import com.valtavik.kyazanga.utils.SessionPreferences
import com.valtavik.kyazanga.utils.CompassKernelUIController.BaseActivity
import collectionlist.CollectionListActivity
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CollectionListActivityktl: BaseActivity() {
    private var recyclerView : RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var networkUtils: NetworkUtils? = null
    /**
     * Sampled once in onCreate and never refreshed, so it reflects the network state at screen
     * creation only.
     */
    private var isOnline:Boolean = false
    private var sharedPrefs: SessionPreferences? = null
    /**
     * Read from the "coop_id" preference and sent as the "cooperative" field of the list request.
     */
    private var coopId: String? = null
    private var alertHelper: AlertHelper? = null
    private var database: AppDatabase? = null
    private var adapter: CollectionAdapter? = null
    /**
     * Shown in onCreate before the online check and dismissed either in the offline branch or in
     * onPostExecute.
     */
    var progressDialog: ProgressDialog? = null

    private val tag = CollectionListActivity::class.java.simpleName
    /**
     * The inner catch shows the generic error dialog when building or launching the kernel intent
     * fails; the outer catch is reached only if the toast or that handler itself throws.
     */
    private fun searchFarmer() {
        try {
            Toast.makeText(this, "Read card initiated.", Toast.LENGTH_SHORT).show()
            try {

                val sdkIntent: Intent? = getKernelService()?.getRegistrationDataActivityIntent(
                    "YOUR_PROGRAM_GUID",
                    "YOUR_RELIANT_APP_GUID"
                )
                // The answer does not come back here; it arrives asynchronously in the
                // resultLauncher callback.
                resultLauncher.launch(sdkIntent)
            } catch (e: Exception) {
                alertHelper!!.showErrorDialog()
            }
        } catch (e: Exception) {
            alertHelper!!.showAlert("Community Pass Error", "Community Pass not Found")

        }
    }
    /**
     * Registered as a property initializer so registration happens during construction, which the
     * Activity Result API requires before the activity starts.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The result must carry a RegistrationStatusData under RESPONSE_DATA; a missing value
            // makes this cast to a non-null type throw.
            val registrationStatusData: RegistrationStatusData =
                result.data?.extras?.get(RESPONSE_DATA) as RegistrationStatusData
            registrationStatusData.let {
                if (!it.isRegisteredInProgram) {
                    // User not registered
                    Log.e(tag, "User not registered in program. Register user first.")
                } else {
                    // Auth types are tested in the order BIO, PASSCODE, CARD_PRESENT and the first
                    // match wins, so a member listing both BIO and PASSCODE always takes the
                    // biometric branch.
                    if (registrationStatusData.authMethods.authType.contains(AuthenticationType.BIO)) {
                        //biometric authentication
                        Log.d(
                            tag,
                            "User has biometric authentication. Authenticating via biometrics RID: ${it.rId}"
                        )
                        // The rId is looked up in Product.extra. The extras built from the result
                        // below are the keys CollectionCreateActivity receives.
                        val member = database?.productDao()?.findByRId(it.rId)
                        Log.d(tag, "User: $member")
                        // return@registerForActivityResult leaves only this callback, so an
                        // unknown rId just logs and the list screen stays as it is.
                        if (member == null) {
                            Log.e(tag, "No member with RID ${it.rId} on this device.")
                            return@registerForActivityResult
                        }
                        // Extras are filled from the local record: "id" from categoryId,
                        // "member_id" from tags, and "name" joins sku and barcode with a space,
                        // e.g. sku "A" and barcode "B" give "A B".
                        val intent = Intent(this, CollectionCreateActivity::class.java)
                        intent.putExtra("id", member.categoryId)
                        intent.putExtra("member_id", member.tags)
                        intent.putExtra("is_member", true)
                        intent.putExtra("name", "${member.sku} ${member.barcode}")
                        startActivity(intent)
                    } else if (registrationStatusData.authMethods.authType.contains(
                            AuthenticationType.PASSCODE
                        )
                    ) {
                        // passcode authentication
                        Log.d(
                            tag,
                            "User has passcode authentication. Authenticating using passcode: RID: ${it.rId}"
                        )

                    } else if (registrationStatusData.authMethods.authType.contains(
                            AuthenticationType.CARD_PRESENT
                        )
                    ) {
                        //Last resort
                        Log.e(
                            tag,
                            "CardWrite function was incomplete. Contact the admin"
                        )
                        // The card-present case only informs the user; no activity is opened.
                        alertHelper?.showAlert(
                            "Error",
                            "CardWrite function was incomplete. Contact the admin"
                        )

                    }
                }
            }
        } else {
            // With no extras, the code falls back to 0 and the message to an empty string, so a
            // cancelled screen shows "Code: 0 Message: ".
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""
            Log.e(
                tag,
                "Error calling Kernel API. Code: ${errorCode} Message: ${errorMessage}"
            )
            alertHelper?.showAlert(
                "Error",
                "Error calling Kernel API. Code: ${errorCode} Message: ${errorMessage}"
            )
        }
    }
    /**
     * A null result is parsed as "[]", giving an empty list. A JSONException on any item stops the
     * loop but keeps the items already added, so if the third object lacks "phone_number" the list
     * shows two rows.
     */
    private fun displayCollections(result: String?) {
        val collections = ArrayList<Member>();

        try {
            val jsonArray = JSONArray(result ?: "[]")
            Log.v(tag, "Loading Collections..." )
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val collection = Member();

                // Member fields carry collection data under unrelated names (name holds the
                // formatted date, address the name, email the reference, and so on), so the
                // adapter must read the same fields.
                collection.name = alertHelper!!.formatDate(jsonObject.getString("collection_date"))
                collection.active = jsonObject.getBoolean("is_member")
                collection.address = jsonObject.getString("name")
                collection.phone = jsonObject.getString("phone_number")
                collection.email = jsonObject.getString("collection_reference")

                collection.region = jsonObject.getString("quantity")

                collection.title = jsonObject.getString("unit_price")
                collection.description = jsonObject.getString("total_price")
                collection.code = jsonObject.getString("cooperative")

                // getString returns the text of a nested object too, so "member" and "product"
                // parse whether they arrive as JSON objects or as JSON-encoded strings.
                val farmer = JSONObject(jsonObject.getString("member"))

                collection.district = farmer.getString("id")
                collection.subCounty = farmer.getString("member_id")
                // Display name is surname then first name, separated by a space.
                collection.parish = "${farmer.getString("surname")} ${farmer.getString("first_name")}"

                val product = JSONObject(jsonObject.getString("product"))

                collection.village = product.getString("id")
                collection.notes = product.getString("name")
                collection.status = jsonObject.getString("created_by")

                collections.add(collection)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A new adapter replaces any earlier one, but each call adds one more divider decoration
        // to the RecyclerView.
        adapter = CollectionAdapter(this@CollectionListActivityktl, collections)
        recyclerView!!.setHasFixedSize(true)
        val dividerItemDecoration =
            DividerItemDecoration(this)
        recyclerView!!.addItemDecoration(dividerItemDecoration)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = adapter;
        recyclerView!!.layoutManager = layoutManager
    }

    private fun fetchCollections() {

        // Executed with no arguments; doInBackground ignores params and reads coopId and
        // sharedPrefs from the activity.
        object : AsyncTask<String, String, String>() {
            protected override fun doInBackground(vararg params: String): String? {
                val urlStr = "https://coop-api.example/endpoint/collection/list/"

                val json = JSONObject()
                try {
                        // The body is {"cooperative": coopId}; org.json's put with a null value
                        // removes the key, so a missing coop id sends {}.
                        json.put("cooperative", coopId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                var connection: HttpURLConnection? = null
                var input: BufferedReader? = null

                try {
                    val url = URL(urlStr)
                    connection = url.openConnection() as HttpURLConnection
                    connection.setDoOutput(true)
                    connection.setRequestMethod("POST")
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json")
                    // The stored session token is sent in the form "Token <value>".
                    connection.setRequestProperty("Authorization", "Token "+sharedPrefs!!.getStringPref("token"))
                    val osw = BufferedWriter(
                        OutputStreamWriter(
                            connection.getOutputStream(),
                            "UTF-8"
                        )
                    ) //write
                    osw.write(json.toString())
                    osw.flush()
                    // HttpURLConnection throws IOException here for error statuses, so failed
                    // requests land in the catch and end as null, which shows an empty list.
                    val inputStream = connection.inputStream
                    val buffer = StringBuffer()
                    Log.e(tag, "Async Process " + inputStream)

                    if (inputStream == null) {
                        // Nothing to do.
                        return null
                    }
                    input = BufferedReader(InputStreamReader(inputStream))
                    Log.e(tag, "Async Process 2 " + inputStream)
                    var line: String?
                    while ((input.readLine().also { line = it }) != null) {
                        // The trimIndent template appends each line with its leading whitespace
                        // removed plus a trailing newline; JSON parsing ignores both.
                        buffer.append(
                            """
                        $line
                        
                        """.trimIndent()
                        )
                    }
                    // An empty body returns null, which displayCollections treats as an empty
                    // array.
                    if (buffer.length == 0) {
                        // Stream was empty. No point in parsing.
                        return null
                    }
                    Log.i(tag, buffer.toString())
                    return buffer.toString()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // Runs even after the returns above, so the connection is always released and
                    // the reader closed.
                    if (connection != null) {
                        connection.disconnect()
                    }
                    try {
                        input?.close()
                    } catch (e: IOException) {
                        Log.e(tag, "Error closing stream", e)
                    }
                }
                // Reached only after an IOException was caught.
                return null
            }

            /**
             * Runs on the main thread, so the dialog can be dismissed and the views built here; it
             * runs even when result is null.
             */
            override fun onPostExecute(result: String?) {
                progressDialog!!.dismiss()

                displayCollections(result)


            }
        }.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = "Collection List"
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        alertHelper = AlertHelper(this, this)
        database = AppDatabase.getInstance(this)
        // The connection outcome is only logged; searchFarmer does not check it before asking for
        // the kernel service.
        connectKernelService("YOUR_RELIANT_APP_GUID") { isConnected, errorCode, errorMessage ->
            if (isConnected) {
                Log.d(tag, "Connected to Kernel successfully")
            } else {
                Log.e(tag, "Could not connect to Kernel. Code: $errorCode. Message: $errorMessage")
            }
        }
        networkUtils = NetworkUtils()
        isOnline = NetworkUtils.isNetworkAvailable(this)
        sharedPrefs = SessionPreferences(this)
        coopId = sharedPrefs!!.getStringPref("coop_id")
        recyclerView = findViewById(R.id.rvCollection)
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("Loading, please wait..")
        progressDialog!!.setCancelable(true)
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // The floating button opens SelectFarmerActivity to start a new collection flow.
        fab.setOnClickListener {
            startActivity(Intent(this,SelectFarmerActivity::class.java))
        }

        // Shown before the branch so the fetch path has a visible dialog; the offline path
        // dismisses it at once and only shows an info alert.
        progressDialog!!.show()
        if (!isOnline) {
            progressDialog!!.dismiss()
            alertHelper!!.showInfo(
                "Info",
                "You do not have internet access!")
        }else{
            fetchCollections()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.collection_menu, menu)
        return true
    }
    /**
     * Home finishes the screen, the search item starts card lookup, and every other item is passed
     * to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.action_search_farmer) {
            searchFarmer()

        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    companion object {
        /**
         * Extras key under which the callback reads the RegistrationStatusData.
         */
        private const val RESPONSE_DATA = "data"
    }
}
